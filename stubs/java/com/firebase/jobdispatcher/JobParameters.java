/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher, which no
 * registry serves. Only what this project calls: the description of a job that a JobService is
 * started and stopped with.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();

    String getService();
}
