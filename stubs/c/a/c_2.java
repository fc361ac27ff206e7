package c.a;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** Stand-in for the bridge's obfuscated Observable: hands on to RxJava 2. */
public class c_2<T> {

    private final Observable<T> observable;

    private c_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** create */
    public static <T> c_2<T> a(e_2<T> source) {
        return new c_2<>(Observable.create(emitter -> source.a(emitter::onNext)));
    }

    /** subscribeOn */
    public c_2<T> b(Scheduler scheduler) {
        return new c_2<>(observable.subscribeOn(scheduler));
    }

    /** observeOn */
    public c_2<T> a(Scheduler scheduler) {
        return new c_2<>(observable.observeOn(scheduler));
    }

    /** subscribe */
    public void a(c.a.l.d_2<T> consumer) {
        observable.subscribe(consumer::a);
    }
}
