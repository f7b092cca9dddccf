package io.nekohasekai.libbox;

/** Stand-in for libbox's ExchangeContext: takes one DNS answer and keeps it for its creator. */
public final class ExchangeContext {

    public String answer;
    public byte[] rawAnswer;
    public int rcode = -1;
    public int errno = -1;
    public Runnable cancel;

    public void success(String addresses) {
        answer = addresses;
    }

    public void rawSuccess(byte[] message) {
        rawAnswer = message;
    }

    public void errorCode(int code) {
        rcode = code;
    }

    public void errnoCode(int code) {
        errno = code;
    }

    public void onCancel(Runnable callback) {
        cancel = callback;
    }
}
