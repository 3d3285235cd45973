/*
 * Reports an experiment's outcome to a web frontend through two HTTP form POSTs. sendResult reads
 * evaluator properties from the evaluatorProperties child of eraseIt.xml in the working directory.
 * It takes the frontend base URL and user id from those properties, or keeps built-in defaults. It
 * then posts the full result to "/result", and afterwards a one-line historical record built by
 * prepareHistoricalResult to "/historicalResult". The parse and each post catch and print their
 * own exceptions, so a failed post does not stop the next one.
 */
package edu.garvenex.dpcs.lsim.storage;

import edu.garvenex.dpcs.lsim.utils.PropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class StorageManagerFrontend implements StorageManager {
	Logger logger = LoggerFactory.getLogger(StorageManagerFrontend.class);
	
	/**
	 * Returns null for every ref; only sendResult does work in this class.
	 */
	@Override
	public ApplicationManager startApplication(String ref) {
		return null;
	}
	
	/**
	 * Builds a tab-separated line from three parts: the experiment id up to and including its
	 * first "]", the current local time as yyyy/MM/dd HH:mm:ss, and the summary. For "[exp7]run2"
	 * the prefix is "[exp7]". An id with no "]" is kept whole with "]" appended, so "exp7" gives
	 * "exp7]".
	 */
	private String prepareHistoricalResult(String experimentId, String historicalResult) {
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		return experimentId.split("]")[0].concat("]") + '\t' +
			dateFormat.format(new Date()) + '\t' +
			historicalResult;
		
	}

	@Override
	public void sendResult(String experimentId, String resultSummary, Object result) {
		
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
		// The defaults above stay in effect when a key is absent. The try/catch below also keeps
		// them if the lookup throws, for example on a null map.
		Map<String,String> evaluatorProperties = PropertiesHelper.serialize(evaluatorPropertiesText);
		try {
			urlFrontend = evaluatorProperties.getOrDefault("frontend_url", urlFrontend);
			user = evaluatorProperties.getOrDefault("frontend_id", user);
		}catch (Exception e){
			
		}
		logger.info("Trying post request to frontend");
		HttpClient httpclient = new DefaultHttpClient();
		// Endpoints are the base URL plus a path suffix, so a base ending in "/experiments"
		// becomes ".../experiments/result".
		HttpPost httppost = new HttpPost(urlFrontend + "/result");
		try {
			// Add your data
			List<NameValuePair> formparams = new ArrayList<>();
		    // The user id is sent in a field named "id", and the experiment id in its own
		    // experimentId field.
		    formparams.add(new BasicNameValuePair("id", user));
		    formparams.add(new BasicNameValuePair("experimentId", experimentId));
		    // The full result is sent as its toString() text.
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
		
		
		logger.info("Trying post request to frontend");
		// A fresh client and request are built for the second post. It runs whether or not the
		// first post succeeded, because that try block swallows its exceptions.
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(urlFrontend + "/historicalResult");
		// resultSummary is replaced by the tab-separated line, so the historical post carries the
		// experiment prefix inside its result field rather than in a separate experimentId field.
		resultSummary = prepareHistoricalResult(experimentId, resultSummary);
		try {
			// Add your data
			List<NameValuePair> formparams = new ArrayList<>();
		    formparams.add(new BasicNameValuePair("id", user));
		    formparams.add(new BasicNameValuePair("result", resultSummary));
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
