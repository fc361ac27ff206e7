package c.a.o;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Stand-in for the obfuscated Schedulers: the io scheduler. */
public class a_2 {

    public static Scheduler a() {
        return Schedulers.io();
    }
}
