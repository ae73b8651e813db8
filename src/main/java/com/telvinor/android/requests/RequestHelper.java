/*
 * Base for the request senders. Subclasses implement one send method per request type and
 * prepareRequest, which builds the connection and its body. sendRequestInThread then does the
 * network work on a new thread: it configures the connection, writes the body, feeds the response
 * to a RequestParser, and hands the parser to the RequestEventHandler. The handler posts the
 * result or error to the UI thread. Connection and SSL failures become negative error codes on the
 * parser, but only when a dataset is present.
 */
package com.telvinor.android.requests;

import android.util.Pair;

import com.telvinor.android.Dataset;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.parameters.CreateAccountRequestParameter;
import com.telvinor.android.requests.parameters.GeoLocationRequestParameter;
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.OnlinePaymentStatusRequestParameter;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.ResetPasswordRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.RequestError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.List;

import javax.net.ssl.SSLException;

import org.xml.sax.InputSource;

public abstract class RequestHelper {
    /**
     * Capitalised string forms of booleans, for subclasses to use as parameter values.
     */
    public static final String TRUE = "True";
    public static final String FALSE = "False";

    // TIMEOUT in milliseconds
    protected final int TIMEOUT = 30000;

    protected final String METHOD_GET = "GET";
    protected final String METHOD_POST = "POST";

    /**
     * Error codes for SSL and connection failures are only written to the parser when this is
     * non-null.
     */
    protected Dataset dataset;

    public RequestHelper(Dataset dataset) {
        this.dataset = dataset;
    }

    public abstract void sendCreateAccountRequest(CreateAccountRequestParameter createAccountRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendVerificationEmailRequest(ResendVerificationEmailRequestParameter resendVerificationEmailRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendOrderRequest(OrderRequestParameter orderRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendOrderWithOnlinePaymentRequest(OrderWithOnlinePaymentRequestParameter orderWithOnlinePaymentRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendOnlinePaymentStatusRequest(OnlinePaymentStatusRequestParameter onlinePaymentStatusRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendImportOrderRequest(ImportOrderRequestParameter importOrderRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendCheckVoucherRequest(CheckVoucherRequestParameter checkVoucherRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendResetPasswordRequest(ResetPasswordRequestParameter resetPasswordRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendHistoryDetailsRequest(HistoryDetailsRequestParameter historyDetailsRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendUserLoginRequest(UserLoginRequestParameter userLoginRequestParameter, RequestEventHandler requestEventHandler);
    public abstract void sendGeoLocationRequest(GeoLocationRequestParameter geoLocationRequestParameter, RequestEventHandler requestEventHandler, boolean showErrorDialog);
    public abstract void sendRecurringPaymentRequest(RecurringPaymentRequestParameter recurringPaymentRequestParameter, RequestEventHandler requestEventHandler);

    /**
     * Must return both a connection and a body. If either is null, the request thread ends without
     * dismissing the progress dialog or calling the handler.
     */
    protected abstract Pair<HttpURLConnection, String> prepareRequest(String url, List<Pair<String, String>> postParameters);

    /**
     * Sends a HTTP request with the given parameters to the API.
     */
    protected void sendRequestInThread(final String urlString, final String method, final List<Pair<String, String>> postParameters, final RequestParser parser, final RequestEventHandler requestEventHandler, final boolean showProgressDialog) {
        // The request runs on its own thread, so this method returns right after starting it.
        Thread requestThread = new Thread() {
            public void run() {
                Pair<HttpURLConnection, String> requestPair = prepareRequest(urlString, postParameters);
                HttpURLConnection connection = requestPair.first;
                String postBody = requestPair.second;

                if(connection != null && postBody != null) {
                    try {
                        // Method, output and timeouts must be set before connect(), since they
                        // can't be changed once connected.
                        connection.setRequestMethod(method);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        // Both read and connect time out after 30 seconds (30000 ms).
                        connection.setReadTimeout(TIMEOUT);
                        connection.setConnectTimeout(TIMEOUT);

                        connection.connect();
                        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                        writer.write(postBody);

                        // The body is flushed and the writer closed before the response code is
                        // asked for, so the full request is sent first.
                        writer.flush();
                        writer.close();

                        // For 401, getInputStream() would throw, so the error stream is parsed
                        // instead, letting the parser read the server's error body.
                        InputStream inputStream = connection.getResponseCode() == 401 ? connection.getErrorStream() : connection.getInputStream();
                        // The response is decoded as UTF-8 both by the reader and by the SAX input
                        // source.
                        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                        InputSource source = new InputSource(reader);
                        source.setEncoding("UTF-8");

                        // Fills the parser's result or error, which handleParser later reads.
                        parser.parse(source);
                        reader.close();

                    } catch (SSLException e) {
                        // A date error has occurred, notify user somehow
                        if(dataset != null) {
                            // SSLException is an IOException, so this catch has to come before the
                            // IOException catch or it would never be reached. An error object is
                            // created if the parser set none, then its code is overwritten.
                            if (parser.getError() == null) parser.setError(new RequestError());
                            parser.getError().setErrorCode("-3");
                        }
                        TakeawayLog.log(e);
                    } catch (IOException e) {
                        // A connection error has occurred (internet connection lost or timeout), or
                        // an error status other than 401 (e.g. 500) left no answer to read
                        if(dataset != null) {
                            if (parser.getError() == null) parser.setError(new RequestError());
                            // Without a dataset no error is set here, so the handler may get
                            // onResult with whatever the parser holds.
                            parser.getError().setErrorCode("-2");
                        }
                        TakeawayLog.log(e);
                    } catch (RuntimeException e) {
                        // Runtime failures are only logged; no error code is set, and the handler
                        // is still called below.
                        TakeawayLog.log(e);
                    } finally {
                        // Runs on every path, including after a parse failure.
                        connection.disconnect();
                    }

                    // The dismiss is posted before the result so the dialog is gone when onResult
                    // or onError runs. Both are skipped if the handler's activity is null.
                    if(showProgressDialog) requestEventHandler.dismissProgressDialog();
                    requestEventHandler.handleParser(parser);
                }
            }
        };
        requestThread.start();

        // The dialog is requested only after the thread has started, so showing it never delays
        // the request.
        if(showProgressDialog) requestEventHandler.showProgressDialog();
    }
}
