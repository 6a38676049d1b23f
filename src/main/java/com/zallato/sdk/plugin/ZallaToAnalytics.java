/*
 * Lazily created singleton that forwards game analytics events to the analytics plugin created by
 * init(). These events cover levels, tasks, payments, items, bonuses, login, logout and level-ups.
 * init must run first: until then, or if the factory returns null for plugin type 5, each event
 * method does nothing and isSupport returns false. Each forwarding method writes a debug line and
 * a test entry, then calls the plugin method of the same name with its arguments unchanged.
 */
package com.zallato.sdk.plugin;

import com.zallato.sdk.IAnalytics;
import com.zallato.sdk.PluginFactory;
import com.zallato.sdk.SSFuseLogger;

public class ZallaToAnalytics {

    private static ZallaToAnalytics instance;
    /**
     * Stays null until init assigns it; every public method checks it before use.
     */
    private IAnalytics       analyticsPlugin;

    private ZallaToAnalytics(){

    }

    public static ZallaToAnalytics getInstance(){
        if(null == instance){
            instance = new ZallaToAnalytics();
        }

        return instance;
    }

    public void init() {
        // Each call stores whatever the factory returns this time. A returned object that is not
        // an IAnalytics throws ClassCastException at this cast.
        analyticsPlugin = (IAnalytics)PluginFactory.getInstance().initPlugin(5);
    }

    public boolean isSupport(String methodName){
        // Reports false when init has not run or produced no plugin, without asking anything else.
        return analyticsPlugin == null ? false : analyticsPlugin.isSupportMethod(methodName);
    }

    public void startLevel(String eventID) {

        if (analyticsPlugin != null) {
            SSFuseLogger.getInstance().d("-----------user startLevel()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics startLevel()-----------");
            analyticsPlugin.startLevel(eventID);
        }
    }

    public void failLevel(String eventID){

        if (analyticsPlugin != null) {
            // Unlike the other methods, this one forwards before logging, so an exception from the
            // plugin skips both log lines.
            analyticsPlugin.failLevel(eventID);
            SSFuseLogger.getInstance().d("-----------user failLevel()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics failLevel()-----------");

        }
    }

    public void finishLevel(String eventID) {

        if(analyticsPlugin != null) {
            SSFuseLogger.getInstance().d("-----------user finishLevel()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics finishLevel()-----------");

            analyticsPlugin.finishLevel(eventID);
        }
    }


    /**
     * Only task start carries a stage id; failTask and finishTask identify the task by taskID
     * alone.
     */
    public void startTask(String taskID, String stageID) {
        if(analyticsPlugin != null)
        {
            SSFuseLogger.getInstance().d("-----------user startTask()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics startTask()-----------");


            analyticsPlugin.startTask(taskID ,stageID);
        }
    }

    public void failTask(String taskID) {
        if(analyticsPlugin != null){
            SSFuseLogger.getInstance().d("-----------user failTask()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics failTask()-----------");

            analyticsPlugin.failTask(taskID);
        }
    }

    public void finishTask(String taskID){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user finishTask()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics finishTask()-----------");

            analyticsPlugin.finishTask(taskID);
        }
    }

    /**
     * cash and source are passed through without range checks, so their meaning is decided
     * entirely by the plugin.
     */
    public void pay(double cash, int source){
        if(analyticsPlugin != null){
            SSFuseLogger.getInstance().d("-----------user pay()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics pay()-----------");

            analyticsPlugin.pay(cash,source);
        }
    }

    /**
     * buy and use forward identical argument lists, and bonus adds a source code; no argument is
     * checked here.
     */
    public void buy(String item, int amount ,double price){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user buy()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics buy()-----------");

            analyticsPlugin.buy(item,amount,price);
        }
    }

    public void use (String item, int amount ,double price){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user use()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics use()-----------");

            analyticsPlugin.use(item,amount,price);
        }
    }

    public void bonus(String item, int amount, double price, int source){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user bonus()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics bonus()-----------");

            analyticsPlugin.bonus(item,amount,price,source);
        }
    }

    /**
     * The user id is forwarded as given, including null or an empty string.
     */
    public void login(String userId){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user login()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics login()-----------");

            analyticsPlugin.login(userId);
        }
    }

    public void logout(){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user logout()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics logout()-----------");


            analyticsPlugin.logout();
        }
    }

    /**
     * The level number is passed through unchanged; no ordering against earlier levels is checked.
     */
    public void levelup(int level){
        if(analyticsPlugin != null){

            SSFuseLogger.getInstance().d("-----------user levelup()-----------");
            SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuAnalytics levelup()-----------");

            analyticsPlugin.levelup(level);
        }
    }
}
