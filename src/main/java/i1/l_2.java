package i1;

/** Names the function that PingTask hands its result to: d is its invoke. */
public interface l_2 {
    void d(Object result);
}
