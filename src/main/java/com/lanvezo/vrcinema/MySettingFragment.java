/*
 * Swaps a menu for a web view. onCreateView wires the scan, help and bug items; the host wires the
 * redirect and help-panel buttons through the setters; onClick routes each id. menuUrl prefers a
 * URL from the loaded touch menus over the built-in fallback. openPage keeps a page asked for
 * before the view exists, and onCreateView opens it, so openBugView may be called early. Scan only
 * asks for the camera permission.
 */
package com.lanvezo.vrcinema;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;

/**
 * The settings page's content: scan a QR code, help and BUG feedback. Help and BUG feedback open
 * their pages in the fragment's web view; the redirect button goes back to the menu.
 */
public class MySettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MySettingFragment";
    /** Request code of the camera permission; MySettingActivity starts the scanner on its result. */
    public static final int REQUEST_CAMERA = 2;
    private static final String BUG_URL = "https://www.sojump.hk/jq/10541628.aspx";
    private static final String HELP_URL = "http://app-help.example/help.html";
    private static final String QQ_URL = "https://jq.qq.com/?_wv=1027&k=43fOvPI";

    private Button redirectButton;
    private LinearLayout helpLayout;
    private View menuLayout;
    private WebView webView;
    /** A page asked for before the view exists is opened once it is created. */
    private String pendingUrl;

    /**
     * The button is not in this fragment's layout, so the host must pass it for redirect clicks to
     * reach onClick.
     */
    public void setRedirectButton(Button button) {
        redirectButton = button;
        redirectButton.setOnClickListener(this);
    }

    /**
     * Must be called before help is clicked, since onClick shows helpLayout without a null check.
     */
    public void setHelpLayout(LinearLayout helpLayout, Button helpBugBtn, Button helpQQBtn) {
        this.helpLayout = helpLayout;
        helpBugBtn.setOnClickListener(this);
        helpQQBtn.setOnClickListener(this);
    }

    public void openBugView(String url) {
        Log.d(TAG, "openBugView " + url);
        openPage(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mysetting, container, false);
        menuLayout = view.findViewById(R.id.setting_menu);
        view.findViewById(R.id.setting_scan).setOnClickListener(this);
        view.findViewById(R.id.setting_help).setOnClickListener(this);
        view.findViewById(R.id.setting_bug).setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.setting_webview);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (pendingUrl != null) {
            openPage(pendingUrl);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_scan:
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                break;
            case R.id.setting_help:
                // Shows the panel whose QQ and bug buttons stay reachable over the help page.
                helpLayout.setVisibility(View.VISIBLE);
                openPage(menuUrl("帮助", HELP_URL));
                break;
            case R.id.setting_bug:
            // Both bug entries, the menu item and the help panel button, take the same path.
            case R.id.help2bug_btn:
                openBugView(menuUrl("Bug反馈", BUG_URL));
                break;
            case R.id.help2QQkefu_btn:
                openPage(menuUrl("QQ", QQ_URL));
                break;
            case R.id.redirect_btn:
                showMenu();
                break;
            default:
                break;
        }
    }

    private void openPage(String url) {
        // Stored first and cleared only once loaded; a later early call replaces an earlier one,
        // so only the last page asked for opens.
        pendingUrl = url;
        if (webView == null) {
            return;
        }
        pendingUrl = null;
        menuLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Before the view exists there is nothing to hide; the loaded page stays in the hidden web
     * view.
     */
    private void showMenu() {
        if (webView == null) {
            return;
        }
        webView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        if (helpLayout != null) {
            helpLayout.setVisibility(View.GONE);
        }
    }

    /** The URL of the last loaded touch menu whose name contains the word, else the fallback. */
    private static String menuUrl(String word, String fallback) {
        String url = fallback;
        TouchMenuInfoSingleton menus = TouchMenuInfoSingleton.getInstance();
        // Every menu is checked and the last match wins: with names "帮助中心" and "新手帮助", the word 帮助
        // gives the second one's URL. Both sides are uppercased, so "bug" and "BUG" match; with no
        // menus loaded the fallback is returned.
        for (int i = 0; i < menus.getItemsCount(); i++) {
            if (menus.getMenuInfo(i).getName().toUpperCase().contains(word.toUpperCase())) {
                url = menus.getMenuInfo(i).getUrl();
            }
        }
        return url;
    }
}
