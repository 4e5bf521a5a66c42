/*
 * Downloads data over HTTP. fetchText sends a GET through the Apache client with 20-second
 * timeouts and an extra platform header, then returns the UTF-8 body as text. It returns null for
 * a null url, a non-200 status, protocol or I/O errors, or running out of memory. fetchBytes reads
 * a URL's whole content into a byte array through java.net.URL and lets its IOExceptions reach the
 * caller. The two methods share no state.
 */
package cn.o.android.net;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpUtil {

	public static String fetchText(String url) {
		
	        if (url == null)
	            return null;
	        
	        BasicHttpParams params = new BasicHttpParams();
	        // The socket read timeout and the connect timeout are both 20,000 ms.
	        HttpConnectionParams.setSoTimeout(params, 20000);
	        HttpConnectionParams.setConnectionTimeout(params, 20000);
	        
	        HttpClient client = new DefaultHttpClient(params);
	        
	        // Only spaces and newlines are percent-encoded, so "a b\nc" becomes "a%20b%0ac"; every
	        // other character passes through unchanged.
	        String escapedUrl = url.replace(" ", "%20").replace("\n", "%0a");
	        
	        try {
	            HttpGet request = new HttpGet(escapedUrl);
	            request.addHeader("OCNPlatform", "androidMap");
	            HttpResponse response = client.execute(request);
	            
	            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
	            	
	                InputStream content = response.getEntity().getContent();
	                StringBuilder builder = new StringBuilder();
	                
	                // A 512 KB character buffer holds large bodies with few underlying reads.
	                BufferedReader reader = new BufferedReader(
	                		new InputStreamReader(content, "UTF-8"), 512 * 1024);
	                
	                while (true) {
	                    String line = reader.readLine();
	                    if (line == null)
	                        break;
	                    
	                    // Each line is re-terminated with "\n", so CRLF bodies come back with LF
	                    // endings.
	                    builder.append(line + "\n");
	                }
	                
	                String result = builder.toString();
	                
	                if (result == null)
	                    return null;
	                
	                // This drops the one newline the loop added after the last line: a body "a\nb"
	                // builds "a\nb\n" and returns "a\nb", and an empty body returns "".
	                if (result.endsWith("\n"))
	                    result = result.substring(0, -1 + result.length());
	                
	                return result;
	            }
	        } catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	        catch (OutOfMemoryError e) {
				e.printStackTrace();
				// After the error is logged, a collection is requested and control falls through
				// to return null.
				System.gc();
			} finally {
				// Closes the connection and its response stream.
				client.getConnectionManager().shutdown();
			}

	        // This is reached for any non-200 status and after any caught exception.
	        return null;
	}
	
	public static byte[] fetchBytes(String url) throws IOException {
			
	        InputStream input = (InputStream)new URL(url).getContent();
	        
	        BufferedInputStream in = new BufferedInputStream(input);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        
	        int len = 0;
	        byte[] buf = new byte[1024];
	        try {
	            // The stream is copied in 1 KB chunks until read returns -1.
	            while ((len = in.read(buf)) != -1) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            // Closing the buffered stream also closes the URL stream, even when a read throws.
	            in.close();
	        }
	        
	        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
	        // collected bytes.
	        out.flush();
	        out.close();
	        
	        return out.toByteArray();
	 }
	
}
