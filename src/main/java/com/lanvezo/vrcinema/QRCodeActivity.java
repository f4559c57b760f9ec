/*
 * Screen that takes a QR-code URL and a start mode from its launching intent, fetches data for
 * that URL in the background with HttpGetTask, and in playQRCode either turns a QRCodeInfo into
 * the current movie and starts the Cardboard player, or shows a toast. qrCodeURL and startMode are
 * filled in onCreate and read later by the request and by playQRCode.
 */
package com.lanvezo.vrcinema;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvezo.vrcinema.httpUtil.HttpGetTask;
import com.lanvezo.vrcinema.httpUtil.OnQRCodeTaskDoneListener;
import com.lanvezo.vrcinema.model.CurrentMovieInfo;
import com.lanvezo.vrcinema.model.MovieInfo;
import com.lanvezo.vrcinema.model.QRCodeInfo;
import com.lanvezo.vrcinema.util.GoogleUnityActivityHelper;

public class QRCodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Empty until onCreate runs; becomes null if the launching intent had no "extra_data" extra.
     */
    String qrCodeURL = "";
    String startMode = "";


    /**
     * Builds the intent with the "extra_data" and "start_mode" keys that onCreate reads back, so
     * the two places must use the same keys.
     */
    public static void actionStart(Context context, String data, String startmode) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("extra_data", data);
        intent.putExtra("start_mode",startmode);
        context.startActivity(intent);
        Log.e("QRCodeActivity", "actionStart: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.activity_qrcode);
        ImageButton qrcode_back = (ImageButton) findViewById(R.id.qrcode_back);
        qrcode_back.setOnClickListener(this);


        // 获取URL地址请求信息
        Intent intent = getIntent();
        qrCodeURL = intent.getStringExtra("extra_data");
        startMode = intent.getStringExtra("start_mode");

        // 根据URL地址请求二维码数据
        requestQRCodeInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qrcode_back:
                finish();
                break;
        }
    }

    // 访问URL地址获取相应的数据(异步)
    private void requestQRCodeInfo() {
        // The listener gets this activity and the URL along with the task.
        HttpGetTask httpGetTask = new HttpGetTask(
                new OnQRCodeTaskDoneListener(this, qrCodeURL));
        httpGetTask.execute(qrCodeURL);
    }

    /**
     * 首先设置当前的影片信息并启动Unity3D
     */
    public void playQRCode(QRCodeInfo qrCodeInfo) {

        // 设置加载圆圈不可见
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.qrcode_progressbar);
        progressBar.setVisibility(View.GONE);

        // A null result hides the spinner but keeps this screen open, showing only the toast.
        if (qrCodeInfo != null) {
            MovieInfo info = new MovieInfo();
            info.setCode(qrCodeInfo.getVideoCode());
            info.setType(qrCodeInfo.getVideoType());
            info.setPlayUrl(qrCodeInfo.getVideoURL());
            info.setName(qrCodeInfo.getVideoName());
            info.setEpisode(qrCodeInfo.getEpisodeNum());
            CurrentMovieInfo.getInstance().updateInfo(info, true);
            // StartMode is a static field, so it is set before startCardboard is called.
            GoogleUnityActivityHelper.StartMode=startMode;
            GoogleUnityActivityHelper.startCardboard(this);
            // Finishing removes this screen, so Back from the player does not return to it.
            finish();
        } else {
            Toast.makeText(QRCodeActivity.this, "没有相关影片信息", Toast.LENGTH_SHORT).show();
        }
    }
}
