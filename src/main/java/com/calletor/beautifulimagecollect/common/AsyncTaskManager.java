/*
 * Runs one reflected method call on a background AsyncTask and reports its return value to a
 * listener on the UI thread, tagged with the caller's task id. The constructor stores the target,
 * method and arguments. Execute can show a cancelable progress dialog and then starts the task.
 * Either Cancel or the user dismissing the dialog marks the task cancelled, which suppresses
 * OnComplete; only the dialog path calls OnCancel.
 */
package com.calletor.beautifulimagecollect.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public class AsyncTaskManager implements DialogInterface.OnCancelListener {

	private Task task = null;
	private OnTaskCompleteListioner taskCompleteListioner = null;
	private Object instance = null;
	private Method method = null;
	private Object[]  args =null;
	private ProgressDialog mProgressDialog = null;
	private Context context =null;
	private Boolean ifNeedProcessDialog=true;
	
	private Integer taskId =-1;
	
	public interface OnTaskCompleteListioner {
		/**
		 * 
		 * @param taskId
		 *            任务ID
		 * @param result
		 *            运行结果
		 */
		void OnComplete(Integer taskId, Object result);

		void OnCancel(Integer taskId);
	}
	
	public AsyncTaskManager(Integer taskId,Context context,Boolean ifNeedProcessDialog,Object instance, Method method,
			Object[]  args,OnTaskCompleteListioner taskCompleteListioner) 
	{
		super();
		this.taskCompleteListioner=taskCompleteListioner;
		this.instance=instance;
		this.method=method;
		this.args=args;
		this.context=context;
		this.ifNeedProcessDialog=ifNeedProcessDialog;
		this.taskId=taskId;
		
	}
	
	
	/**
	 * Creates a fresh Task on each call, so each call runs the method again. It always returns
	 * true, even though the method runs later.
	 */
	public  Boolean  Execute()
	{
		/* 是否需要显示对话框 */
		if (ifNeedProcessDialog) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("The Operation is running");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(this);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
		task = new Task();
		task.execute();
		
		return true;
	}

	public  Boolean  Cancel()
	{
		if (task != null) {
			// The own flag is set before cancel so that OnComplete is skipped even when the
			// reflected call has already returned and onPostExecute is still pending.
			task.setIsOwnCancelled(true);
			if (!task.isCancelled()
					|| task.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					task.cancel(true);
				} catch (Exception e) {

				}
			}
		}
		return true;
	}
	
	/**
	 * Runs when the user backs out of the progress dialog: it cancels the task and notifies the
	 * listener through OnCancel instead of OnComplete.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
		task.setIsOwnCancelled(true);
		taskCompleteListioner.OnCancel(taskId);
	}

	private class Task extends AsyncTask<Void, Void, Object> {

		 /**
		  * Volatile because the UI thread sets it while doInBackground reads it on the worker
		  * thread.
		  */
		 private  volatile boolean isOwnCancelled =false;
		 public void setIsOwnCancelled( boolean isOwnCancelled) {
				this.isOwnCancelled = isOwnCancelled;
			}	
		 @Override
			protected void onPostExecute(Object result) {
				/* 是否需要显示对话框，显示就现关闭 */
				if (ifNeedProcessDialog)
					mProgressDialog.dismiss();
				/* 任务有没有取消 */
				if (!isCancelled()&&!isOwnCancelled)
					taskCompleteListioner.OnComplete(taskId, result);
				super.onPostExecute(result);
			}

			@Override
			protected Object doInBackground(Void... params) 
			{
				Object result =null;
				try {
					// Any exception from invoke, including one thrown by the target method, is
					// printed and leaves the result null, so the listener still gets OnComplete
					// with null.
					if (!isCancelled()&&!isOwnCancelled)
						result= method.invoke(instance, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onCancelled() {
				if (ifNeedProcessDialog)
					mProgressDialog.dismiss();
				super.onCancelled();
			}

	}
}
