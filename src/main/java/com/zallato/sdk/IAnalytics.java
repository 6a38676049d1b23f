/*
 * Contract for an analytics plugin that records level and task progress, payments, item buys, uses
 * and bonuses, and login, logout and level-up events. isSupportMethod lets a caller ask by method
 * name whether a given call is handled.
 */
package com.zallato.sdk;

/**
 * An analytics plugin (config type 5).
 */
public interface IAnalytics {

    void startLevel(String eventID);

    void failLevel(String eventID);

    void finishLevel(String eventID);

    void startTask(String taskID, String stageID);

    void failTask(String taskID);

    void finishTask(String taskID);

    void pay(double cash, int source);

    void buy(String item, int amount, double price);

    void use(String item, int amount, double price);

    void bonus(String item, int amount, double price, int source);

    void login(String userId);

    void logout();

    void levelup(int level);

    boolean isSupportMethod(String methodName);
}
