/*
 * Integer job priorities for Params; MID is HIGH / 2, which is 500.
 */
package gr.mivilin.usecase.initialization.jobs;

public class Priority {

    public static int HIGH = 1000;
    public static int MID = HIGH / 2;
    public static int LOW = 0;
}
