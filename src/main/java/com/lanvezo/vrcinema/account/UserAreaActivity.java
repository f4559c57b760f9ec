/*
 * Shows the signed-in user's membership details, lists up to three products and runs their
 * purchase through one of two payment SDKs. onCreate checks for a stored token and UUID, then
 * starts a user-info refresh thread whose messages arrive on VipHandler; the first successful
 * refresh starts the product-list AsyncTask, whose parsed JSON fills ProductInfoManager and the
 * three product panels. A buy button opens a pay-type dialog and creates an order on the server.
 * The returned fields go either to the WeChat API, whose outcome comes back through
 * PayResultReceiver, or to the Alipay PayTask on a worker thread, whose outcome comes back as an
 * ALI_SDK_PAY_FLAG message. A success on either path requests user info again so the displayed
 * expiry is refreshed.
 */
package com.lanvezo.vrcinema.account;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanvezo.vrcinema.R;
import com.lanvezo.vrcinema.bean.TaskResult;
import com.lanvezo.vrcinema.bean.UserInfo;
import com.lanvezo.vrcinema.dialog.LoadingDialog;
import com.lanvezo.vrcinema.dialog.PayTypeDialog;
import com.lanvezo.vrcinema.model.ProductInfo;
import com.lanvezo.vrcinema.model.ProductInfoManager;
import com.lanvezo.vrcinema.payment.alipay.AliOrderDetailBean;
import com.lanvezo.vrcinema.payment.alipay.AliPayResult;
import com.lanvezo.vrcinema.request.CreateOrderRequest;
import com.lanvezo.vrcinema.request.ProductListRequest;
import com.lanvezo.vrcinema.task.TaskUtil;
import com.lanvezo.vrcinema.token.ThrdLogout;
import com.lanvezo.vrcinema.token.ThrdRefreshUserInfo;
import com.lanvezo.vrcinema.token.TokenUtil;
import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.StringTool;
import com.lanvezo.vrcinema.util.T;
import com.lanvezo.vrcinema.wxapi.WxTool;
import com.fasterxml.jackson.databind.JsonNode;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity is the click listener for every button on the screen, and onClick dispatches on the
 * view id.
 */
public class UserAreaActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "UserAreaActivity";
    private TextView userName,vipInfo,vipDesc;
    private ImageView imageView;
    /**
     * Set to true by the handler on MSG_REFRESH_START and back to false on success or failure.
     * Because it is static it outlives the instance, so onDestroy resets it by hand.
     */
    private static boolean is_request_userinfo = false;
    /**
     * Written only by the handler on a successful refresh, just before updateVIPInfo reads it.
     */
    private static UserInfo currentUserInfo = null;
    /**
     * Reassigned by each onCreate. The static handler and the receiver use it for toasts and
     * dialogs because they hold no direct reference to the activity.
     */
    private static Context mContext;
    /**
     * Kept so that onDestroy can cancel a product-list request that is still running.
     */
    private AsyncTask<String,Void ,String> productListTask = null;
    /**
     * Guards reqProductList against a second request. It is set in onPreExecute and cleared in
     * onPostExecute or onCancelled.
     */
    private boolean is_request_productlist = false;
    /**
     * Guards choosePayType against a second order. It is cleared in reqCreateOrder's callbacks and
     * again in the finally blocks of the parse methods.
     */
    private boolean is_request_createorder = false;
    private ThrdLogout thrdLogout = null;
    /**
     * Receives messages from three sources: the logout thread, the user-info refresh thread and
     * the Alipay worker thread. All of them are handled on the main thread.
     */
    private final Handler vipHandler = new VipHandler(this);
    private PayResultReceiver payResultReceiver;
    /**
     * Reset to true in onCreate and cleared after the first successful refresh starts the product
     * list. While it is true, a refresh failure closes the screen.
     */
    private static boolean is_first = true;
    private ThrdRefreshUserInfo thrdRefreshUserInfo;
    /**
     * Shared by both AsyncTasks. It is written in doInBackground and read in onPostExecute, so the
     * task that started last overwrites it.
     */
    private TaskResult taskResult = null;
    /**
     * Created only in finishTask after the product list parses. Until then it is null when
     * choosePayType hands it to WxTool.checkWxApi.
     */
    private IWXAPI api;

    //产品包的button
    private ArrayList<ViewGroup> viewGroups;
    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    private static final int ALI_SDK_PAY_FLAG = 1;

    /**
     * call alipay sdk check. 调用SDK查询支付结果
     */
    private static final int ALI_SDK_CHECK_FLAG = 2;

    /**
     * Receives the outcome of a WeChat payment as a broadcast. It is registered in onCreate only
     * when a token exists.
     */
    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int pay_result_code;
            int pay_type;
            // If the intent carries no extras, getExtras() returns null and the call throws. The
            // exception is caught and the broadcast is ignored.
            try{
                pay_result_code = intent.getExtras().getInt("pay_result_code");
                pay_type = intent.getExtras().getInt("pay_type");
            }catch(Exception ex){
                L.e(TAG,"PayResultReceiver#onReceive catch exception:" + ex.getMessage());
                return;
            }
            // getInt returns 0 when a key is absent, so a broadcast without pay_type lands in the
            // error branch. Only type 2, the WeChat value also used by choosePayType, is acted on,
            // and any other nonzero type is silently ignored.
            if(pay_type==0){
                L.e(TAG,"PayResultReceiver#onReceive pay_type == 0, 错误的支付方式");
            }else if(pay_type==2){
                // Codes -2, -1 and 0 get their own messages, and any other code is reported as a
                // failure.
                switch (pay_result_code){
                    case -2:
                        T.showShort(mContext,"支付取消");
                        break;
                    case -1:
                        T.showShort(mContext,"系统繁忙,请稍后再试");
                        break;
                    case 0:
                        T.showShort(mContext,"支付成功");
                        reqUserInfo();  //支付成功刷新会员信息
                        break;
                    default:
                        T.showShort(mContext,"支付失败");
                        break;
                }
            }
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, UserAreaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_area);
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);

        // The static fields are reset here because an earlier instance may have left them changed.
        mContext = this;
        is_first = true;

        ImageButton title_back = (ImageButton)findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        Button logout = (Button)findViewById(R.id.logout);
        logout.setOnClickListener(this);
        TextView charge_protocol = (TextView)findViewById(R.id.charge_protocol);
        charge_protocol.setOnClickListener(this);
        TextView problem = (TextView)findViewById(R.id.problem);
        problem.setOnClickListener(this);

        TextView tv_charge_protocol = (TextView)findViewById(R.id.charge_protocol);
        // setFlags replaces the paint flags with the underline flag alone.
        tv_charge_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView tv_problem = (TextView)findViewById(R.id.problem);
        tv_problem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The three buy buttons map to product indexes 0, 1 and 2 in onClick.
        Button buy_button1 = (Button)findViewById(R.id.buy_button1);
        buy_button1.setOnClickListener(this);
        Button buy_button2 = (Button)findViewById(R.id.buy_button2);
        buy_button2.setOnClickListener(this);
        Button buy_button3 = (Button)findViewById(R.id.buy_button3);
        buy_button3.setOnClickListener(this);

        //初始化产品包button
        viewGroups = new ArrayList<ViewGroup>();
        // The list order must match the order of products in ProductInfoManager.
        // updateProductInfos also expects each group's children 0, 1 and 2 to be two TextViews and
        // a Button.
        viewGroups.add((ViewGroup)findViewById(R.id.product1));
        viewGroups.add((ViewGroup)findViewById(R.id.product2));
        viewGroups.add((ViewGroup)findViewById(R.id.product3));

        vipInfo = (TextView)findViewById(R.id.vip_info);
        vipDesc = (TextView)findViewById(R.id.vip_desc);
        userName = (TextView)findViewById(R.id.user_name);
        imageView = (ImageView)findViewById(R.id.vip_icon);
        // With no token or UUID the screen closes before the receiver is registered, which is why
        // onDestroy checks payResultReceiver for null.
        if(StringTool.isEmpty(TokenUtil.getToken())||StringTool.isEmpty(TokenUtil.getUUID())){
            T.showShort(mContext,"您的用户token失效或者未登录");
            finish();
        }else{
            reqUserInfo();
            payResultReceiver = new PayResultReceiver();
            IntentFilter filter = new IntentFilter();
            // This action string must match the one used by whatever sends the WeChat payment
            // broadcast.
            filter.addAction("PayResultBroadcastAction");
            registerReceiver(payResultReceiver,filter);
        }

    }

    @Override
    public void onDestroy(){
        // Clearing the queue stops pending refresh, logout or payment messages from reaching an
        // activity that is being destroyed.
        if(vipHandler!=null){
            vipHandler.removeCallbacksAndMessages(null);
        }
        is_request_userinfo = false; // the result message that clears it is dropped with the rest
        // The thread is cancelled and also interrupted, so a blocking wait inside it is broken as
        // well.
        if(thrdRefreshUserInfo!=null && thrdRefreshUserInfo.isAlive()){
            thrdRefreshUserInfo.cancel();
            thrdRefreshUserInfo.interrupt();
        }
        if(payResultReceiver!=null){
            unregisterReceiver(payResultReceiver);
        }
        if(productListTask!=null && !productListTask.isCancelled()){
            // cancel(true) interrupts doInBackground. onCancelled then runs instead of
            // onPostExecute and releases the flag and the dialog.
            productListTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:   //关闭
                finish();
                break;
            case R.id.logout:       //退出登录
                // The local logout runs first. A server logout is sent only if a token is still
                // stored afterwards, using the application context so the request outlives this
                // activity, which finishes at once.
                TokenUtil.setLocalLogout();
                if(!StringTool.isEmpty(TokenUtil.getToken())){
                    LoadingDialog.show(mContext);
                    thrdLogout = new ThrdLogout(mContext.getApplicationContext(), TokenUtil.getToken(),vipHandler);
                    thrdLogout.start();
                }
                finish();
                break;
            case R.id.charge_protocol:  //收费协议
                WebViewActivity.actionStart(this,"https://paid-service.example/template/PaidService.html");
                break;
            case R.id.problem:       //常见问题
                WebViewActivity.actionStart(this,"https://www.baidu.com/");
                break;
            case R.id.buy_button1:
                // The index passed here selects the matching entry in ProductInfoManager's list.
                choosePayType(0);
                break;
            case R.id.buy_button2:
                choosePayType(1);
                break;
            case R.id.buy_button3:
                choosePayType(2);
                break;
        }
    }

    /**
     * The display name falls back to the cellphone number when the nickname is empty. The VIP
     * label, expiry text and icon change only when an end time exists; otherwise the layout's
     * defaults stay.
     */
    private void updateVIPInfo(){
        String display_name = currentUserInfo.getNickname();
        if(StringTool.isEmpty(display_name)){
            display_name = currentUserInfo.getCellphone();
        }
        userName.setText(display_name);
        if(!TextUtils.isEmpty(currentUserInfo.getVipEndTime())){
            vipInfo.setText("续费VIP");
            vipDesc.setText(String.format("会员有效期\n%s",currentUserInfo.getVipEndTimeDesc()));

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_icon));

        }
    }

    /**
     * While a refresh is in flight this only shows a toast. Otherwise it needs both a UUID and a
     * token, and the started thread reports START, SUCCESS or FAIL to vipHandler, which updates
     * the flag and the UI.
     */
    private void reqUserInfo(){
        if(is_request_userinfo){
            T.showShort(mContext, "正在同步用户信息，请稍后");
        }else{
            if(StringTool.isEmpty(TokenUtil.getUUID())||StringTool.isEmpty(TokenUtil.getToken())){
                return;
            }
            thrdRefreshUserInfo = new ThrdRefreshUserInfo(mContext, vipHandler);
            thrdRefreshUserInfo.start();
        }
    }

    /**
     * Called only from the handler on the first successful user-info refresh. It fetches the
     * product list and passes the parsed response to finishTask.
     */
    private void reqProductList(){
        if(is_request_productlist){
            T.showShort(mContext, "正在请求产品包，请稍后");
        }else{
            productListTask = new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the main thread, so the flag and the non-cancelable
                    // loading dialog are in place before the request starts.
                    is_request_productlist = true;
                    LoadingDialog.show(mContext,false);
                }

                @Override
                protected String doInBackground(String... params) {
                    ProductListRequest productListRequest = new ProductListRequest(mContext);
                    taskResult = new TaskResult();
                    String result = TaskUtil.doTaskInBackground(mContext, productListRequest, taskResult);
                    // If the task was cancelled while the request ran, the result becomes "ERROR"
                    // and taskResult is cleared. onCancelled, not onPostExecute, handles that
                    // case.
                    if(isCancelled()){
                        TaskUtil.doTaskCancel();
                        taskResult = null;
                        result = "ERROR";
                    }
                    return result;
                }

                @Override
                protected void onCancelled() {
                    is_request_productlist = false;
                    LoadingDialog.dismiss();
                    TaskUtil.doTaskCancel();
                }

                @Override
                protected void onPostExecute(String result) {
                    // The flag and the dialog are released before parsing, so a parse error leaves
                    // neither behind.
                    is_request_productlist = false;
                    LoadingDialog.dismiss();
                    // parse the response of request if necessary
                    TaskUtil.doTaskPostWithActivity(mContext, result, taskResult, new TaskUtil.ITaskListener() {
                        @Override
                        public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
                            finishTask(rootNode);
                        }
                    });
                }
            };
            productListTask.execute();
        }
    }

    /**
     * Reads "data" with findValue, which returns the first match in a depth-first search of the
     * tree. Each element needs product_name, price, init_price and product_id. A missing field
     * makes findValue return null and asText throw; for example, with three elements and the
     * second lacking price, the first product stays added while the panels and the WeChat API are
     * not set up.
     */
    @SuppressLint("InflateParams")
    private void finishTask(JsonNode rootNode) {
        if(rootNode!=null){
            JsonNode productData = rootNode.findValue("data");
            if(productData!=null && productData.isArray() && productData.size()>=1){
                try{
                    for(int i =0 ; i < productData.size(); i++){
                        ProductInfo productInfo = new ProductInfo();
                        productInfo.setProductName(productData.get(i).findValue("product_name").asText());
                        productInfo.setPrice(productData.get(i).findValue("price").asText());
                        productInfo.setInitPrice(productData.get(i).findValue("init_price").asText());
                        productInfo.setProductId(productData.get(i).findValue("product_id").asText());
                        // Appended to the shared manager. Nothing in this method clears earlier
                        // entries.
                        ProductInfoManager.getInstance().AddProductInfo(productInfo);
                    }
                    updateProductInfos();

                    // The WeChat API is created and registered only after the products load
                    // successfully.
                    api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
                    //将该app注册到微信
                    api.registerApp("YOUR_WX_APP_ID");
                }catch(Exception ex){
                    T.showShort(mContext,"加载产品包失败");
                    ex.printStackTrace();
                }
            }else{
                T.showShort(mContext,"产品包为空");
            }
        }
    }

    /**
     * Panel i shows product i, and panels beyond the product count become INVISIBLE, which keeps
     * their layout space. A name containing "会员" is split after the marker: "VIP会员3个月" has the
     * marker at index 3, giving "VIP会员" and "3个月".
     */
    private void updateProductInfos(){
        ArrayList<ProductInfo> productInfos = ProductInfoManager.getInstance().GetProductInfos();
        for(int i=0; i< viewGroups.size();i++){
            if(i<productInfos.size()){
                viewGroups.get(i).setVisibility(View.VISIBLE);
                String productName = productInfos.get(i).getProductName();   //包含会员的名字进行拆分显示在textview
                TextView productDesc = (TextView) viewGroups.get(i).getChildAt(0);   //会员描述
                TextView productDuration = (TextView) viewGroups.get(i).getChildAt(1);   //月数
                int strIndex=productName.indexOf("会员");
                if(strIndex!=-1)
                {
                    productDesc.setText(productName.substring(0, strIndex+2));
                    productDuration.setText(productName.substring(strIndex + 2));
                }
                else
                {
                    productDesc.setText(productName);
                    productDuration.setText("");
                }
                Button priceBtn = (Button) viewGroups.get(i).getChildAt(2);  //价格
                // The price text is shown as returned by the server, after a currency prefix.
                priceBtn.setText("¥ "+productInfos.get(i).getPrice());
            }else{
                viewGroups.get(i).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Expects the manager to hold an entry at productIndex. An empty product id shows an error,
     * and an order already being created blocks a new dialog.
     */
    private void choosePayType(int productIndex){
        ArrayList<ProductInfo> productInfos = ProductInfoManager.getInstance().GetProductInfos();
        final String  product_id = productInfos.get(productIndex).getProductId();
        if(StringTool.isEmpty(product_id)){
            T.showShort(mContext,"订单ID为空");
        }else{
            if(is_request_createorder){
                T.showShort(mContext, "正在创建订单，请稍后");
            }else{
                PayTypeDialog payTypeDialog = new PayTypeDialog(mContext, new PayTypeDialog.IgetPayType() {
                    @Override
                    public void getPayType(int typeId) {
                        // Type 2 goes ahead only when WxTool.checkWxApi returns null, because a
                        // non-null string is an error to show. Type 1 creates the order directly,
                        // and other ids do nothing.
                        if(typeId == 2){
                            String ret = WxTool.checkWxApi(api);
                            if(ret!=null){
                                T.showShort(mContext,ret);
                            }else{
                                reqCreateOrder(product_id,typeId);
                            }
                        }else if(typeId == 1){
                            reqCreateOrder(product_id,typeId);
                        }
                    }
                });
                payTypeDialog.show();
            }
        }
    }

    /**
     * Sends the product id and the pay type as a string to the order endpoint, then routes the
     * response by typeId to the WeChat or Alipay parser.
     */
    private void reqCreateOrder(final String product_id, final int typeId){
        L.e(TAG,"product_id is "+product_id +" typeId is "+typeId);
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                // Set on the main thread before the request, which makes choosePayType refuse a
                // second order until one of the callbacks clears it.
                is_request_createorder = true;
                LoadingDialog.show(mContext,false);
            }

            @Override
            protected String doInBackground(String... params) {
                CreateOrderRequest createOrderRequest = new CreateOrderRequest(mContext);
                createOrderRequest.setParams(product_id,String.valueOf(typeId));
                taskResult = new TaskResult();
                String result = TaskUtil.doTaskInBackground(mContext, createOrderRequest, taskResult);
                if(isCancelled()){
                    TaskUtil.doTaskCancel();
                    taskResult = null;
                    result = "ERROR";
                }
                return result;
            }

            @Override
            protected void onCancelled() {
                is_request_createorder = false;
                LoadingDialog.dismiss();
                TaskUtil.doTaskCancel();
            }

            @Override
            protected void onPostExecute(String result) {
                L.e(TAG,"reqCreateOrder#onPostExecute get result:"+result);
                // Cleared here before parsing, and the parse methods clear it again in their
                // finally blocks.
                is_request_createorder = false;
                LoadingDialog.dismiss();
                // parse the response of request if necessary
                TaskUtil.doTaskPostWithActivity(mContext, result, taskResult, new TaskUtil.ITaskListener() {
                    @Override
                    public void dealDataAfterTaskFinished(JsonNode dataNode, JsonNode rootNode) {
                        if(typeId ==2){
                            parseWxOrder(rootNode);
                        }else if(typeId ==1){
                            parseAliOrder(rootNode);
                        }else{
                            T.showShort(mContext, "支付方式错误");
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Copies eleven fields from "data" into the order bean and starts the Alipay payment. A
     * missing field throws from asText on a null node, which is caught and shown as a parse error.
     */
    private void parseAliOrder(JsonNode rootNode) {
        if(rootNode!=null){
            JsonNode productData = rootNode.findValue("data");
            // isNull catches a JSON null value, while a null reference means the key is absent.
            if(productData!=null && !productData.isNull()){
                String errInfo = null;
                boolean is_createorder_success = true;
                try{

                    AliOrderDetailBean aliOrderDetailBean = new AliOrderDetailBean();
                    aliOrderDetailBean.setOutTradeNo(productData.findValue("out_trade_no").asText());
                    aliOrderDetailBean.setPayType(productData.findValue("payType").asText());
                    aliOrderDetailBean.setTotalFee(productData.findValue("total_fee").asText());
                    aliOrderDetailBean.setSubject(productData.findValue("subject").asText());
                    aliOrderDetailBean.setBody(productData.findValue("body").asText());
                    aliOrderDetailBean.setPartner(productData.findValue("partner").asText());
                    aliOrderDetailBean.setSeller(productData.findValue("seller").asText());
                    aliOrderDetailBean.setPrivatePem(productData.findValue("private_pem").asText());
                    aliOrderDetailBean.setPublicPem(productData.findValue("public_pem").asText());
                    aliOrderDetailBean.setReturnUrl(productData.findValue("return_url").asText());
                    aliOrderDetailBean.setNotifyUrl(productData.findValue("notify_url").asText());

                    // aliPayReq only starts a thread, so the finally block dismisses the dialog
                    // before the payment result arrives.
                    aliPayReq(aliOrderDetailBean);

                }catch(Exception ex){
                    errInfo = "接口解析异常";
                    is_createorder_success = false;
                    L.e(TAG,"reqCreateOrder#onPostExecute#parseAliOrder catch exception:"+ex.getMessage());
                }finally {
                    if(!is_createorder_success){
                        T.showShort(mContext,errInfo);
                    }
                    is_request_createorder = false;
                    LoadingDialog.dismiss();
                }
            }else{
                T.showShort(mContext, "创建订单为空");
            }

        }
    }

    /**
     * Copies seven signed fields from "data" into a PayReq and sends it through the WeChat API.
     * The return value is only logged, and the real outcome arrives later through
     * PayResultReceiver.
     */
    private void parseWxOrder(JsonNode rootNode) {
        if(rootNode!=null){
            JsonNode productData = rootNode.findValue("data");
            if(productData!=null && !productData.isNull()){
                String errInfo = null;
                boolean is_createorder_success = true;
                try{
                    PayReq req = new PayReq();
                    req.appId = productData.findValue("appid").asText();
                    req.partnerId = productData.findValue("partnerid").asText();
                    req.prepayId = productData.findValue("prepayid").asText();
                    req.nonceStr = productData.findValue("noncestr").asText();
                    req.timeStamp = productData.findValue("timestamp").asText();
                    req.packageValue = productData.findValue("package").asText();
                    req.sign = productData.findValue("sign").asText();
                    // A fixed string, not taken from the server response.
                    req.extData = "app data"; // optional

                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                    L.e(TAG,api.sendReq(req) ? "发送微信请求成功" : "发送微信请求失败");
                }catch(Exception ex){
                    errInfo = "接口解析异常";
                    is_createorder_success = false;
                    L.e(TAG,"reqCreateOrder#onPostExecute#parseWxOrder catch exception:"+ex.getMessage());
                }finally {
                    if(!is_createorder_success){
                        T.showShort(mContext,errInfo);
                    }
                    is_request_createorder = false;
                    LoadingDialog.dismiss();
                }
            }else{
                T.showShort(mContext, "创建订单为空");
            }

        }
    }

    /**
     * 支付宝支付业务
     *
     * @param aliOrderDetailBean
     */
    private void aliPayReq(final AliOrderDetailBean aliOrderDetailBean) {
        // pay() blocks until the payment UI returns, so it runs on a plain thread. Its raw result
        // string is posted to vipHandler to be read on the main thread.
        if(aliOrderDetailBean == null){
            T.showShort(mContext, "支付订单为空");
        }else{
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(UserAreaActivity.this);
                    String result = alipay.pay(aliOrderDetailBean.genPayInfo(),true);
                    Message msg = new Message();
                    msg.what = ALI_SDK_PAY_FLAG;
                    msg.obj = result;
                    vipHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }



    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive. Once the
     * reference is cleared, every message is dropped.
     */
    private static class VipHandler extends Handler {

        private final WeakReference<UserAreaActivity> vipActivity;

        public VipHandler(UserAreaActivity _activity){
            vipActivity = new WeakReference<>(_activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Toasts and dialogs here use the static mContext, while activity methods are reached
            // through the weak reference.
            if(vipActivity.get()!=null){
                switch(msg.what){
                    // The logout cases only report and dismiss the dialog, because the activity
                    // already finished when logout began.
                    case ThrdLogout.MSG_LOGOUT_SUCCESS:  //logout finished
                        T.showShort(mContext,"注销成功");
                        LoadingDialog.dismiss();
                        break;
                    case ThrdLogout.MSG_LOGOUT_FAIL:  //logout failed
                        String errInfo = (String)msg.obj;
                        T.showShort(mContext,"注销失败["+errInfo+"]");
                        LoadingDialog.dismiss();
                        break;
                    // The busy flag is set only when this message arrives, not when the thread
                    // starts.
                    case ThrdRefreshUserInfo.MSG_REFRESH_START:
                        is_request_userinfo = true;
                        T.showShort(mContext,"开始获取用户信息");
                        LoadingDialog.show(mContext,false);
                        break;
                    // Saves the cellphone, nickname and serialized user info through TokenUtil,
                    // then redraws the header. Only on the first success is the product list
                    // requested.
                    case ThrdRefreshUserInfo.MSG_REFRESH_SUCCESS:
                        is_request_userinfo = false;
                        T.showShort(mContext,"获取用户信息成功");
                        UserInfo userInfo = (UserInfo)msg.obj;
                        TokenUtil.setCellPhone(userInfo.getCellphone());
                        TokenUtil.setNickName(userInfo.getNickname());
                        TokenUtil.setUserInfo(userInfo.toString());
                        currentUserInfo = userInfo;
                        vipActivity.get().updateVIPInfo();
                        LoadingDialog.dismiss();
                        if(is_first){
                            vipActivity.get().reqProductList();
                            is_first = false;
                        }
                        break;
                    case ThrdRefreshUserInfo.MSG_REFRESH_FAIL:
                        is_request_userinfo = false;
                        String error = String.valueOf(msg.obj);
                        L.e(error);
                        T.showShort(mContext, "获取用户信息失败");
                        LoadingDialog.dismiss();
                        // A failure on the first load closes the screen, while a later failure,
                        // such as the one after a payment, keeps it open.
                        if(is_first && vipActivity.get()!=null){  //第一次取失败了退出，否则的话，刷新失败忽略
                            vipActivity.get().finish();
                        }
                        break;
                    case ALI_SDK_PAY_FLAG:{
                        // Parses the raw string returned by PayTask.pay into its status and result
                        // parts.
                        AliPayResult payResult = new AliPayResult((String) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        L.e(TAG,"resultStatus:"+resultStatus+" resultInfo:"+resultInfo);
                        // The status is compared as text, and TextUtils.equals also handles a null
                        // status.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            T.showShort(mContext,"支付成功");
                            vipActivity.get().reqUserInfo();  //支付成功刷新会员信息
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            if (TextUtils.equals(resultStatus, "8000")) {
                                T.showShort(mContext,"支付结果确认中");
                            } else if(TextUtils.equals(resultStatus, "6001")){
                                T.showShort(mContext,"支付取消");
                            } else if(TextUtils.equals(resultStatus, "6002")){
                                T.showShort(mContext,"网络连接出错");
                            } else {
                                T.showShort(mContext,"支付失败");
                            }
                        }
                        break;
                    }
                    // Any other message code is ignored.
                    default:
                        break;

                }
            }

        }
    }

}
