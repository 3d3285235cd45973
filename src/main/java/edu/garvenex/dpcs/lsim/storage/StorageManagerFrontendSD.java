/*
 * Sends an experiment's result to a web frontend. When the result text contains a "::" separator,
 * it also splits that text into a historical part and an execution part, each posted to its own
 * endpoint. Configuration comes from the evaluatorProperties child of eraseIt.xml: frontend_url
 * and frontend_id, each with a built-in default. The full result always goes to "/result" first.
 * The two extra posts follow only for "::" results, historical before execution, and each catches
 * and prints its own exceptions so the next one still runs.
 */
package edu.garvenex.dpcs.lsim.storage;

import edu.garvenex.dpcs.lsim.utils.PropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lsim.application.ApplicationManager;
import lsim.storage.StorageManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageManagerFrontendSD implements StorageManager {
	Logger logger = LoggerFactory.getLogger(StorageManagerFrontendSD.class);
	
	/**
	 * Returns null for every ref; only sendResult does work in this class.
	 */
	@Override
	public ApplicationManager startApplication(String ref) {
		return null;
	}

	/**
	 * id is sent as the experimentId form field of both the "/result" post and the
	 * "/executionResult" post.
	 */
	@Override
	public void sendResult(String id, String resultSummary, Object result) {
		
		SAXBuilder builder = new SAXBuilder();
		// Refuse external entities while parsing
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = new Document();
		try {
			// If parsing fails, the stack trace is printed and doc stays the empty Document
			// created above.
			doc = builder.build(new File("eraseIt.xml"));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Element root = doc.getRootElement();

		String evaluatorPropertiesText = root.getChildText("evaluatorProperties");
		
		String urlFrontend = "http://frontend.example:8090/lsim-frontend/experiments";
		String user = "default";
		// Missing keys leave the defaults above, and the try/catch below keeps them too if the
		// lookup throws, for example on a null map.
		Map<String,String> evaluatorProperties = PropertiesHelper.serialize(evaluatorPropertiesText);
		try {
			urlFrontend = evaluatorProperties.getOrDefault("frontend_url", urlFrontend);
			user = evaluatorProperties.getOrDefault("frontend_id", user);
		}catch (Exception e){
			
		}
		logger.info("Trying post request to frontend");
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlFrontend + "/result");
		try {
			// Add your data
			List<NameValuePair> formparams = new ArrayList<>();
		    // The user id travels in a field named "user" here, not "id" as in
		    // StorageManagerFrontend.
		    formparams.add(new BasicNameValuePair("user", user));
		    formparams.add(new BasicNameValuePair("experimentId", id));
		    formparams.add(new BasicNameValuePair("result", result.toString()));
		    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
		    httppost.setEntity(entity);
		    HttpResponse response;
			response = httpclient.execute(httppost);
			logger.info("Get response:"+response.getEntity().toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Only results whose text contains "::" get the two extra posts; any other result ends
		// after the "/result" post.
		if (result.toString().contains("::")){
			// The text is split on "::": "hist::exec::more" gives historicalResult "hist" and
			// executionResult "exec", and any third part is ignored. toString() is called again
			// for each use.
			String historicalResult = result.toString().split("::")[0];
			String executionResult = result.toString().split("::")[1];
			
			logger.info("Trying post request to frontend");
			// A fresh client is built for this post, and it runs even if the "/result" post
			// failed.
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(urlFrontend + "/historicalResult");
			try {
				// Add your data
				List<NameValuePair> formparams = new ArrayList<>();
			    formparams.add(new BasicNameValuePair("user", user));
			    // The historical post sends no experimentId field, only the user and the text
			    // before the first "::".
			    formparams.add(new BasicNameValuePair("result", historicalResult));
			    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			    httppost.setEntity(entity);
			    HttpResponse response;
				response = httpclient.execute(httppost);
				logger.info("Get response:"+response.getEntity().toString());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			logger.info("Trying post request to frontend");
			// The execution post runs after the historical one regardless of that post's outcome,
			// and it tags the second part with the experiment id.
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(urlFrontend + "/executionResult");
			try {
				// Add your data
				List<NameValuePair> formparams = new ArrayList<>();
			    formparams.add(new BasicNameValuePair("user", user));
			    formparams.add(new BasicNameValuePair("experimentId", id));
			    formparams.add(new BasicNameValuePair("result", executionResult));
			    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			    httppost.setEntity(entity);
			    HttpResponse response;
				response = httpclient.execute(httppost);
				logger.info("Get response:"+response.getEntity().toString());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
