package c.a.l;

/** Stand-in for the obfuscated Consumer. */
public interface d_2<T> {

    void a(T value) throws Exception;
}
