/*
 * Base fragment that lets callers queue integer message codes, optionally with a Bundle, onto a
 * Handler bound to the main looper. Subclasses implement processMessage, which runs on the main
 * thread one message at a time in the order the messages were sent. It runs only while the
 * fragment is still added.
 */
package jp.selririx.tasukete;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * メインスレッドのHandlerへメッセージを送り、送った順にprocessMessageで処理するFragment
 */
public abstract class BaseHandlerFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // 画面から外れた後に届いたメッセージは処理しない
            if (isAdded()) {
                processMessage(message);
            }
        }
    };

    public void sendMessage(int what) {
        Log.v(getClass().getName(), "sendMessage what = " + what);
        handler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Bundle data) {
        Log.v(getClass().getName(), "sendMessage what = " + what);
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }

    public abstract void processMessage(Message message);
}
