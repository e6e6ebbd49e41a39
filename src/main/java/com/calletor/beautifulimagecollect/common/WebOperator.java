/*
 * Performs blocking HTTP calls with Apache HttpClient and wraps the outcome in a ResultClass. On
 * success the state stays STATE_OK, the int default 0, and obj is filled; on failure the state is
 * one of the error codes and obj stays null. SendJsonRequest posts a UTF-8 JSON body and returns
 * the response text, and DownoadImage issues a GET and returns the raw bytes. Status 408 and any
 * exception during execute count as network errors; other non-200 statuses and read failures count
 * as other errors.
 */
package com.calletor.beautifulimagecollect.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class WebOperator 
{
	public final static int STATE_OK=0;
	public final static int STATE_CODE_NETWORK_ERROR=1;
	public final static int STATE_CODE_OTHER_ERROR=2;
	 public static ResultClass<String>  SendJsonRequest(String targetAddr,String body,int timeOut) 
	 {
		 ResultClass<String> result =new ResultClass<String>();
		  
		 HttpParams httpparams = new BasicHttpParams();
		  
		 // timeOut is in milliseconds and limits only establishing the connection, not the wait
		 // for data.
		 HttpConnectionParams.setConnectionTimeout(httpparams, timeOut);
		 HttpProtocolParams.setContentCharset(httpparams, "UTF-8");
		  
		 DefaultHttpClient client = new DefaultHttpClient(httpparams);
		  
		 HttpPost request = new HttpPost(targetAddr);
		  
		 StringEntity se=null;
		try 
		{
			 // If UTF-8 encoding is unsupported, the request is never sent and the result carries
			 // STATE_CODE_OTHER_ERROR.
			 se = new StringEntity(body,"UTF-8");
			 se.setContentType("text/json");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			result.state=STATE_CODE_OTHER_ERROR;
			return result;
		}
		  
		 request.setEntity(se);
		 
		 HttpResponse httpResponse=null;
		 try
		 {
			 // Connection failures, timeouts and I/O errors land in this catch. They are logged
			 // and reported as a network error, with no response.
			 httpResponse=client.execute(request);
		 }
		  catch(Exception e) 
		  { 
			  Log.e("JokerImage", String.valueOf(e.getLocalizedMessage()));
			  Log.e("JokerImage", Log.getStackTraceString(e));
			  result.state=STATE_CODE_NETWORK_ERROR;
			  return result;
		  }
		  int  statusCode=httpResponse.getStatusLine().getStatusCode();
		  // A 408 leaves obj null and sets the network error state, then falls through to the
		  // final return.
		  if(statusCode==HttpStatus.SC_REQUEST_TIMEOUT)
		  {
			  result.state=STATE_CODE_NETWORK_ERROR;
		  }
		  else if(statusCode==HttpStatus.SC_OK)
		  {               
			  try 
			  {
				  // Only a 200 reads the body as UTF-8 text; the state stays at its default,
				  // STATE_OK.
				  result.obj=EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
			  } 
			  catch(Exception e) 
			  { 
				  result.state=STATE_CODE_OTHER_ERROR;
				  return result;
			  }
		  } else 
		  { 
			  result.state=STATE_CODE_OTHER_ERROR;
			  return result;
		  }
		  return result;
	  }
	 
	 public static ResultClass<byte[]>  DownoadImage(String targetAddr,int timeOut) 
	 {
		 ResultClass<byte[]> result =new ResultClass<byte[]>();
		  
		 HttpParams httpparams = new BasicHttpParams();
		  
		 HttpConnectionParams.setConnectionTimeout(httpparams, timeOut);
		  
		 DefaultHttpClient client = new DefaultHttpClient(httpparams);
		  
		 HttpGet request = new HttpGet(targetAddr);
		 HttpResponse httpResponse=null;
		 try
		 {
			 httpResponse=client.execute(request);
		 }
		  catch(Exception e) 
		  { 
			  Log.e("JokerImage", String.valueOf(e.getLocalizedMessage()));
			  Log.e("JokerImage", Log.getStackTraceString(e));
			  result.state=STATE_CODE_NETWORK_ERROR;
			  return result;
		  }
		  int  statusCode=httpResponse.getStatusLine().getStatusCode();
		  if(statusCode==HttpStatus.SC_REQUEST_TIMEOUT)
		  {
			  result.state=STATE_CODE_NETWORK_ERROR;
		  }
		  else if(statusCode==HttpStatus.SC_OK)
		  {               
			  InputStream inputStream=null;
			  ByteArrayOutputStream outStream=null;
			  try 
			  {
				  inputStream=httpResponse.getEntity().getContent();
				byte[] buffer=new byte[1024];
				int len=-1;
				outStream= new ByteArrayOutputStream();
				// Copies the body in chunks of up to 1024 bytes until read returns -1, so a
				// 5000-byte image needs at least five reads.
				while((len=inputStream.read(buffer))!=-1)
				{
					outStream.write(buffer,0, len);
				}
				 	result.obj=outStream.toByteArray();
			  } 
			  catch(Exception e) 
			  { 
				  // A read failure sets the other-error state; obj stays null because the
				  // assignment from toByteArray was never reached.
				  result.state=STATE_CODE_OTHER_ERROR;
				  
			  }
			  finally
			  {
				  // Both streams are closed whatever happened, and close errors are ignored.
				  if(inputStream!=null)
				  {
					 try {
						inputStream.close();
					} catch (IOException e) {

					}
				  }
				  if(outStream!=null)
				  {
					  try {
							outStream.close();
						} catch (IOException e) {

						}
				  }
			  }
		  } else 
		  { 
			 
			  result.state=STATE_CODE_OTHER_ERROR;
		  }
		  return result;
	  }
}
