/*
 * Runs one HTTP POST at a time on a background thread and hands the response text to subclass
 * hooks on the UI thread. setAsyncTask stores the URL and context, cancels and drops earlier
 * tasks, and returns a new unstarted task; onDestroy cancels whatever remains. The task calls
 * showProgress first and takes the body from setOnPostExecute. It then passes the text to
 * getOnPostExecute, or calls getOnPostExecuteError and shows a toast when the request or the
 * handler throws, and ends with disProgress.
 */
package com.dorraro.shoes.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class AsyncActivity extends Activity {
	private AsyncHandle asyncHandle;
	private String servlet;
	private Context context;
	private Boolean isProgress;
	private static String ConnectErr="connecterr";
	/**
	 * After each setAsyncTask call this holds only the newest task, because older ones are
	 * cancelled and dropped first.
	 */
	private ArrayList<AsyncHandle> asyncList = new ArrayList<AsyncHandle>();

	@Override
    protected void onDestroy()
    {
		for (AsyncHandle a : asyncList) {
			if (!a.isCancelled()) {
				// cancel(true) can interrupt a request in progress, and AsyncTask then skips
				// onPostExecute, so no hook runs after destruction.
				a.cancel(true);
			}
		}
    	super.onDestroy();
    }
	
	/**
	 * The returned task is not started, so the caller must execute it. It reads its URL and toast
	 * context from these shared fields, and clearing happens before the new task is listed, so
	 * only earlier tasks are cancelled.
	 */
	protected AsyncHandle setAsyncTask(String servlet,Context context,Boolean isProgress) {
		this.servlet = servlet;
		this.context = context;
		this.isProgress = isProgress;
		asyncHandle = new AsyncHandle();
		clearAsyncTask();
		asyncList.add(asyncHandle);
		return asyncHandle;
	}

	private void clearAsyncTask() {
		for (AsyncHandle a : asyncList) {
			if (!a.isCancelled()) {
				a.cancel(true);
			}
		}
		asyncList.clear();
	}
		
	protected abstract void getOnPostExecute(String result) throws Exception;
	protected abstract void getOnPostExecuteError();
	protected abstract void showProgress();
	protected abstract void disProgress();
	protected abstract HttpEntity setOnPostExecute() throws Exception;
	
	public class AsyncHandle extends AsyncTask<Object, Object, Object> {
		protected Object doInBackground(Object... params) {	
			if (isCancelled()) {
				return null;
			}
			String resultStr = "";
            DefaultHttpClient client=new DefaultHttpClient();
            // Both timeouts are 8000 ms; a timeout throws and ends in the ConnectErr path.
            client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 8000); //设置连接超时和 Socket 超时
            client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 8000); 
            HttpPost httpPost=new HttpPost(servlet);
            try
            {		
            	// The subclass builds the body here on the worker thread, and an exception from it
            	// is reported as a connection error.
            	httpPost.setEntity(setOnPostExecute());
                //4.发送请求
                HttpResponse response=client.execute(httpPost);	       
                if (isCancelled())
                {
                	return null;
                }
                //5.判断响应状态码
                if(response.getStatusLine().getStatusCode()==200)
                {
                    //6.读取数据
                	resultStr = EntityUtils.toString( response.getEntity());
                }
        	} catch (Exception e) {
        		e.printStackTrace();
    			Log.v("Bob", "e=" + e);
        		return ConnectErr;
        	} finally {
                //7.释放连接
                if(client!=null)
                {
                    client.getConnectionManager().shutdown();
                }
        	}
			// A status other than 200 leaves this empty, so getOnPostExecute receives an empty
			// string instead of the error path running.
			return resultStr;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result.equals(ConnectErr)) {
				getOnPostExecuteError();
				Toast.makeText(context, ConnectErr, Toast.LENGTH_SHORT).show();
			} else {
				// A failure in the subclass's handling of the text is reported the same way as a
				// failed request.
				try {
					getOnPostExecute(result.toString());
				} catch (Exception e) {
					e.printStackTrace();
					getOnPostExecuteError();
					Log.v("Bob", "e=" + e);
					Toast.makeText(context, ConnectErr, Toast.LENGTH_SHORT).show();;
				}
			}
			disProgress();
			cancel(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}	
}
