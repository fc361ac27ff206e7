package c.a;

/** Stand-in for the obfuscated ObservableOnSubscribe: the source, handed an emitter. */
public interface e_2<T> {

    void a(Emitter<T> emitter) throws Exception;

    interface Emitter<T> {
        /** onNext */
        void a(T value);
    }
}
