/*
 * Single store of touch-menu entries. On construction, defaultInfos is filled with five built-in
 * "open_native" entries. addMenuInfo stages entries in menuInfos, and updateMenuInfo swaps them in
 * only if at least one was staged. After the swap both fields point to the same list, so later
 * addMenuInfo calls also change what getMenuInfo and getItemsCount see.
 */
package com.lanvezo.vrcinema.model;

import java.util.ArrayList;

public class TouchMenuInfoSingleton {

    private ArrayList<MenuInfo> menuInfos;
    private ArrayList<MenuInfo> defaultInfos;
    private static TouchMenuInfoSingleton instance = null;

    public static synchronized TouchMenuInfoSingleton getInstance() {
        if(instance == null) {
            instance = new TouchMenuInfoSingleton();
        }
        return instance;
    }

    private  TouchMenuInfoSingleton(){
        menuInfos = new ArrayList<>();
        initDefaultInfos();
    }

    private void initDefaultInfos(){
        defaultInfos = new ArrayList<>();
        String[] names = {"使用帮助", "加入QQ群", "功能评分", "BUG反馈", "用户调研"};
        String[] urls = {
                "http://app-help.example/help.html",
                "https://jq.qq.com/?_wv=1027&k=43fOvPI",
                "https://sojump.com/jq/11797582.aspx",
                "https://www.sojump.hk/jq/10541628.aspx",
                "https://sojump.com/jq/10635395.aspx"
        };
        // The bound 5 matches both arrays, so a new entry needs a name, a URL and a larger bound
        // together.
        for(int idx=0;idx<5;idx++){
            MenuInfo tempMenu = new MenuInfo();
            tempMenu.setName(names[idx]);
            tempMenu.setUrl(urls[idx]);
            tempMenu.setType("open_native");
            defaultInfos.add(tempMenu);
        }

    }

    public void addMenuInfo(MenuInfo info){
        menuInfos.add(info);
    }

    public int getItemsCount(){
        return defaultInfos.size();
    }

    /**
     * Reads defaultInfos, which holds the five built-in entries until updateMenuInfo runs;
     * getItemsCount counts the same list.
     */
    public MenuInfo getMenuInfo(int idx){
        // idx must lie in [0, getItemsCount()); anything outside that range throws
        // IndexOutOfBoundsException.
        return defaultInfos.get(idx);
    }

    // Replaces the default entries once menus have been loaded from the server
    public void updateMenuInfo(){
        // With nothing staged, the current list stays as it is; calling this before any
        // addMenuInfo keeps the five defaults.
        if(menuInfos.size()>0){
            defaultInfos = menuInfos;
        }
    }


}
