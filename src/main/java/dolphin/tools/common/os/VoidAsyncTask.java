package dolphin.tools.common.os;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * this AsyncTask's Params, Progress and Result are Void.
 *
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VoidAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    /**
     * execute on a parallel thread
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void parallelExecute() {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }
}
