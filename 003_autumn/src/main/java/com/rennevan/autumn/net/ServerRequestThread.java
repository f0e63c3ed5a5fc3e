/*
 * Sends HTTP POST requests to actionUrl on its own thread, either once or as a repeating series,
 * building a form-encoded body from requestParams plus values held in AppResources and the record
 * store. Each reply is read as binary, which is stored as an image record or decoded into the
 * panel image, or as text, which goes to the listener, while response headers decide which message
 * the screen canvas shows. Every pass checks that running is true and that AppResources.startTime
 * still equals the session given at construction, so running must be set before start() and a new
 * session ends the thread. Type 1 is the update heartbeat: after each reply it may send follow-up
 * requests through Requests, then sleeps 20 seconds. Type 10 repeats every 30 seconds, and every
 * other type runs once.
 */
package com.rennevan.autumn.net;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.screen.LiveMatchesScreen;
import com.rennevan.autumn.screen.ScoreCardScreen;
import com.rennevan.autumn.ui.AdRecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class ServerRequestThread extends Thread {
  /**
   * Counts bytes of the current text reply for the progress bar; reset at the start of each text
   * read and shared by all instances.
   */
  public static int bytesRead;
  /**
   * Set from the reply's length on every successful response and shared by all instances; the
   * HttpConnection length is -1 when the server sends none, which makes the binary read skip.
   */
  public static int contentLength;
  public static int noSession = -1;

  /**
   * Sent as upc on heartbeat calls, decremented each time a progress session is started, and
   * replaced by the server's upc header after a type 1 reply.
   */
  private static int updateCounter = 0;
  public static String actionUrl = "http://app.scores.example/autumn/action";

  /**
   * Parsed from the selected match Profile's name; if there is no entry it keeps its previous
   * value, starting at -1.
   */
  private int alertId = -1;
  private int requestType = -1;

  private HttpConnection connection = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  /**
   * One-time sleep before the first request, cleared after use so later loop passes don't wait
   * again.
   */
  public long startDelay = 0;
  /**
   * Gates the loop, writing the request body and reading text; if it is still false when run
   * starts, the thread exits at once.
   */
  public boolean running = false;
  /**
   * Compared against AppResources.startTime on each pass so this thread stops once a newer session
   * begins.
   */
  private long session = -1;

  /**
   * Filled from the newReq, newUMessage and newGAlert headers on type 1 replies and acted on in
   * the finally block before the next heartbeat.
   */
  private String newRequestFlag = null;
  private String newMessageFlag = null;
  private String gAlertFlag = null;
  private String messageText = null;
  private String requestParams = null;

  private Listener listener = null;
  private Profile alertEntry = null;

  public ServerRequestThread(int requestType, String requestParams, long session) {
    this.session = session;
    this.requestParams = requestParams;
    this.requestType = requestType;
  }

  public int getRequestType() {
    return this.requestType;
  }

  /**
   * Reads exactly contentLength bytes in chunks of up to 1024, so a 2500-byte body arrives as
   * three or more reads; a stream that ends early throws EOFException, which the catch swallows,
   * so nothing is stored. Types 11 and 12 save the bytes as the secondary or primary image record
   * for the selected match, and 18, 22 and 24 decode them into the panel image. Any other type,
   * such as 17, reads the bytes and discards them.
   */
  private void handleBinaryResponse(InputStream inputStream) {
    try {
      byte binaryResponse[] = null;
      if(contentLength > 0) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte chunk[] = new byte[1024];
        int remaining = contentLength;
        while (remaining > 0) {
          // Math.min keeps the read from going past the declared body.
          int count = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
          if (count == -1) {
            throw new EOFException();
          }
          buffer.write(chunk, 0, count);
          remaining -= count;
        }
        binaryResponse = buffer.toByteArray();
        buffer.close();
      }
      switch (requestType) {
        case 11:
          if (binaryResponse != null)
            AppResources.getStorage().writeRecord(binaryResponse, LiveMatchesScreen.selectedMatchId, AdRecordStore.SECONDARY_IMAGE_RECORD);
          // The secondary image is reloaded even if nothing was written.
          AppResources.getStorage().loadSecondaryImage(LiveMatchesScreen.selectedMatchId);
          break;
        case 12:
          if (binaryResponse != null)
            AppResources.getStorage().writeRecord(binaryResponse, LiveMatchesScreen.selectedMatchId, AdRecordStore.PRIMARY_IMAGE_RECORD);
          break;
        case 18:
        case 22:
        case 24:
          if (binaryResponse != null) {
            AppResources.screenCanvas.panelImage = Image.createImage(binaryResponse, 0, binaryResponse.length);
          }
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Interruption is ignored, so an interrupted sleep just returns early.
   */
  private void pause(long duration) {
    try {
      Thread.sleep(duration);
    } catch (Exception ignore) {
    }
  }

  /**
   * Reads one byte at a time so progress can be reported per byte; the percentage is capped at 90
   * while reading and set to 100 at the end. For example, with contentLength 400, after 200 bytes
   * the target is 50.
   */
  private String readResponseText(InputStream inputStream) throws IOException {
    bytesRead = 0;
    int ch = 0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while (((ch = inputStream.read()) != -1) && running) {
      // Small bodies are paced so the progress bar is visible: under 100 bytes waits 50 ms per
      // byte, 101 to 999 waits 5 ms, and exactly 100 or 1000 and above doesn't wait.
      if(contentLength < 100) {
        pause(50);
      } else if(contentLength > 100 && contentLength < 1000) {
        pause(5);
      }
      bytesRead++;
      int percentage = (100*bytesRead)/contentLength;
      // A session change stops the read early; the bytes read so far are still returned.
      if(AppResources.startTime != session) {
        AppResources.getSession().setTarget(100);
        break;
      }
      AppResources.getSession().setTarget(percentage < 90 ? percentage : 90);
      baos.write(ch);
    }
    byte data[] = baos.toByteArray();
    baos.close();
    AppResources.getSession().setTarget(100);
    // Decodes with the platform's default character encoding.
    return new String(data);
  }

  public void run() {
    String responseText = null;
    if (startDelay != 0) {
      // Delay the heart beat.
      pause(startDelay);
      startDelay = 0;
    }
    while (true) {
      // The update heart beat waits while the menu is inactive.
      if (requestType == 1) {
        // The heartbeat holds here in 30-second steps while the score card menu is inactive; the
        // message branches below clear menuActive, so heartbeats stop until something else sets it
        // true again.
        while (!AppResources.getScoreCard().menuActive) {
          pause(30000);
        }
      }
      if (AppResources.startTime != session || !running) {
        break;
      }
      try {
        // When a menu, the canvas or flagI is active, no progress session starts and flagI is
        // consumed; otherwise the progress session starts and updateCounter drops by one.
        if (AppResources.flagI || AppResources.menuOpen || AppResources.screenCanvas.active) {
          AppResources.flagI = false;
        } else {
          AppResources.getSession().start();
          updateCounter--;
        }
        // The third argument asks the connection to report timeouts.
        connection = (HttpConnection) Connector.open(
          actionUrl, Connector.READ_WRITE, true
        );
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty(
          "Content-Type", "application/x-www-form-urlencoded"
        );
        connection.setRequestProperty("Accept", "application/octet-stream");
        connection.setRequestProperty("Connection","close");

        responseText = null;
        StringBuffer requestContent = new StringBuffer();
        requestContent.append(requestParams);
        if (requestType == 1) {
          requestContent.append("&alc=");
          // The selected match's Profile name holds the alert count from the last alertCount
          // header, which is sent back as alc.
          alertEntry = (Profile)AppResources.getLiveMatches().matchesById.get(
            Integer.toString(LiveMatchesScreen.selectedMatchId)
          );
          if (alertEntry != null) {
            try {
              alertId = Integer.parseInt(alertEntry.name);
            } catch (Exception e) {
              alertId = -1;
            }
          }
          requestContent.append(alertId);
          requestContent.append("&upc=");
          requestContent.append(ServerRequestThread.updateCounter);
          requestContent.append("&rqc=");
          // Post-increment: the current uploadBytes value is sent as rqc, then raised by one.
          requestContent.append(AppResources.uploadBytes++);
          requestContent.append("&ivu=");
          requestContent.append(AppResources.lastText);
          requestContent.append("&uc=");
          requestContent.append(AppResources.uploader.get(0));
        } else {
          // A null lastText means no reply has yet filled the ivu value, so this call sends the
          // full device description.
          if (AppResources.lastText == null) {
            // If this is the first call.
            if(AppResources.uploader.get(0).equals("")) {
              // Look for a userkey in the jad properties.
              String userKey = AppResources.midlet.getAppProperty("userkey");
              if(userKey != null) {
                AppResources.uploader.set(userKey, 0);
              }
            } else {
              // If we have a userkey, send it across to the server.
              requestContent.append("&userkey=");
              requestContent.append(AppResources.uploader.get(0));
            }
            if(AppResources.getTelco() != null) {
              requestContent.append("&telco=");
              requestContent.append(AppResources.getTelco());
            }
            requestContent.append("&ver=");
            requestContent.append(AppResources.getVersion());
            requestContent.append("&model=");
            requestContent.append(AppResources.getModel());
            requestContent.append("&lk=");
            requestContent.append(AppResources.uploader.get(4));
            requestContent.append("&rk=");
            requestContent.append(AppResources.uploader.get(5));
            requestContent.append("&res=");
            // Screen size is sent as width_height, for example 240_320.
            requestContent.append(
              new StringBuffer().append(AppResources.screenCanvas.getWidth()).append('_').
              append(AppResources.screenCanvas.getHeight()).toString()
            );
          } else {
            // If not the first call, send the ivu value.
            requestContent.append("&ivu=");
            requestContent.append(AppResources.lastText);
          }
        }
        requestContent.append("&t=");
        requestContent.append(System.currentTimeMillis());
        requestContent.append("&aid=");
        requestContent.append(AppResources.uploader.get(6));
        requestContent.append("&pid=");
        // pid, qid and mid are the three text records stored for the selected match; the same
        // records feed the poll, quiz and message follow-ups below.
        requestContent.append(AppResources.getStorage().readAdText(
          AdRecordStore.FIRST_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
        ));
        requestContent.append("&qid=");
        requestContent.append(AppResources.getStorage().readAdText(
          AdRecordStore.SECOND_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
        ));
        requestContent.append("&mid=");
        requestContent.append(AppResources.getStorage().readAdText(
          AdRecordStore.THIRD_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
        ));
        // Content-Length is the byte count of the default-encoded body, which must be set before
        // the output stream opens.
        byte bytes[] = requestContent.toString().getBytes();
        connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
        outputStream = connection.openOutputStream();
        // The output stream is opened even when running is false, but the body is written only
        // while running.
        if (running) {
          outputStream.write(bytes);
        }
        // Any non-200 status becomes an IOException, handled by the IOException catch below.
        if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
          AppResources.getSession().stop();
          throw new IOException(
            "Connection not found. Reason : " +
            connection.getResponseMessage()
          );
        } else {
          ServerRequestThread.contentLength = (int)connection.getLength();
          AppResources.uploadCount += bytes.length;
          AppResources.downloadBytes += ServerRequestThread.contentLength;
          if (AppResources.lastText == null) {
            // This is the first call.
            if (AppResources.uploader.get(0).equals("")) {
              // If we do not have a user key, get it from the server's response header.
              String userKey = connection.getHeaderField("userkey");
              AppResources.uploader.set(userKey, 0);
            }
            // Storing ivu marks the first exchange as done, so later calls send only ivu.
            AppResources.lastText = connection.getHeaderField("ivu");
          }
          // Check if the server is responding with an error message.
          String isError = connection.getHeaderField("isError");
          inputStream = connection.openInputStream();
          responseText = "";

          // These types carry binary bodies; the panel image is cleared first so a failed read
          // doesn't leave the previous image on screen.
          if (requestType == 17 || requestType == 11 ||
            requestType == 12 || requestType == 18 ||
            requestType == 22 || requestType == 24) {

            // Is Binary Data that needs to be read.
            AppResources.screenCanvas.panelImage = null;
            if(ServerRequestThread.contentLength > 0) {
              handleBinaryResponse(inputStream);
            }
          } else {
            // Is Text data that needs to be read.
            if (running && (session == AppResources.startTime)) {
              responseText = readResponseText(inputStream);
            } else {
              // The session changed or the thread was stopped.
              break;
            }
          }

          // Check for an error.
          if (isError != null) {
            // With isError set to Y, the text body is shown as an information message.
            if (isError.equals("Y")) {
              AppResources.getSession().stop();
              AppResources.screenCanvas.setMessage(true, "5%Info%" + responseText + "%");
            }
          }

          String activeAlert = null;
          // Check for new requests and messages.
          if (requestType == 1) {
            // Sequence number of the update call.
            String tempUpdateCount = connection.getHeaderField("upc");
            newMessageFlag = connection.getHeaderField("newUMessage");
            newRequestFlag = connection.getHeaderField("newReq");
            gAlertFlag = connection.getHeaderField("newGAlert");
            if (tempUpdateCount != null && !tempUpdateCount.equals("")) {
              // The server's sequence number replaces the local counter for the next heartbeat.
              updateCounter = Integer.parseInt(tempUpdateCount);
              tempUpdateCount = null;
            }
            // Ticker text.
            ScoreCardScreen.setPendingText(connection.getHeaderField("tckr"));
          }
          // Each of these types shows one header as the message, turning '~' into line breaks, and
          // clears menuActive so the heartbeat waits.
          if (running && (session == AppResources.startTime)) {
            // Now read the few specific headers.
            if (requestType == 17) {
              AppResources.getScoreCard().menuActive = false;
              messageText = connection.getHeaderField("UMessage");
              messageText = messageText.replace('~', '\n');
              AppResources.screenCanvas.setMessage(true, messageText);
            } else if(requestType == 18 || requestType == 19){
              AppResources.getScoreCard().menuActive = false;
              messageText = connection.getHeaderField("poll");
              messageText = messageText.replace('~', '\n');
              AppResources.screenCanvas.setMessage(true, messageText);
            } else if (requestType == 22) {
              AppResources.getScoreCard().menuActive = false;
              messageText = connection.getHeaderField("msg");
              messageText = messageText.replace('~', '\n');
              AppResources.screenCanvas.setMessage(true, messageText);
            } else if (requestType == 24 || requestType == 29) {
              AppResources.getScoreCard().menuActive = false;
              messageText = connection.getHeaderField("quiz");
              messageText = messageText.replace('~', '\n');
              AppResources.screenCanvas.setMessage(true, messageText);
            } else if (requestType == 30 || requestType == 34 ||
              requestType == 33 || requestType == 31 ||
              requestType == 32) {
              String gALert = null;
              AppResources.getScoreCard().menuActive = false;
              gALert = connection.getHeaderField("GAlert");
              gALert = gALert.replace('~', '\n');
              AppResources.screenCanvas.setMessage(true, gALert);
            } else if (listener != null && running) {
              if (newRequestFlag == null && requestType != 19 &&
                requestType != 29 && !AppResources.screenCanvas.active) {
                activeAlert = connection.getHeaderField("alert");
              }
              messageText = null;
              AppResources.getSession().setTarget(100);
              try {
                listener.onResponse(responseText);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          if (activeAlert != null && !activeAlert.equals("")) {
            alertEntry = (Profile)AppResources.getLiveMatches().matchesById.get(
              Integer.toString(LiveMatchesScreen.selectedMatchId)
            );
            if (alertEntry != null) {
              // Stores the server's alertCount in the Profile name, which the next heartbeat
              // parses into alc.
              alertEntry.name = connection.getHeaderField("alertCount");
            }
            AppResources.screenCanvas.setMessage(true, activeAlert);
          }
        }
      } catch (SecurityException e) {
        // Raised when the platform refuses network access.
        AppResources.getSession().stop();
        AppResources.screenCanvas.setMessage(
          true, "5%Error%Application not authorized to access internet%"
        );
      } catch (IOException e) {
        AppResources.getSession().stop();
        e.printStackTrace();
        // A failed heartbeat reports N to its listener and keeps looping; any other request type
        // stops for good.
        if (requestType == 1) {
          listener.onResponse("N");
        } else {
          running = false;
        }
        AppResources.screenCanvas.setMessage(
          true, "5%Error%GPRS connection not established. If " +
          "problem presists please check your GPRS connectivity.%"
        );
      } catch (Exception e) {
        // Other failures only stop the progress session; repeating types try again on the next
        // pass.
        AppResources.getSession().stop();
      } finally {
        // Runs after every pass, including the break out of a text read, so the connection and its
        // streams are closed each time.
        AppResources.getSession().stop();
        try {
          if (outputStream != null) {
            outputStream.close();
          }
          if (inputStream != null) {
            inputStream.close();
          }
          if (connection != null) {
            connection.close();
          }
          // Only the update and download requests repeat.
          if (requestType != 1 && requestType != 10) {
            break;
          } else if (AppResources.startTime != session) {
            break;
          } else if (requestType == 1) {
            // Follow-ups run in priority order: a newReq of P, Q or M first, then a G alert, then
            // a U message, and otherwise an image refresh; only one runs per heartbeat.
            if(newRequestFlag != null) {
              if(newRequestFlag.equals("P")) {
                Requests.sendPoll(AppResources.getStorage().readAdText(
                  AdRecordStore.FIRST_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
                ));
              } else if(newRequestFlag.equals("Q")) {
                Requests.sendQuiz(AppResources.getStorage().readAdText(
                  AdRecordStore.SECOND_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
                ));
              } else if(newRequestFlag.equals("M")) {
                Requests.sendMessage(AppResources.getStorage().readAdText(
                  AdRecordStore.THIRD_TEXT_RECORD, LiveMatchesScreen.selectedMatchId
                ));
              }
              // The newReq and newGAlert flags are cleared once handled so they don't fire twice;
              // newUMessage is replaced by the next reply's header.
              newRequestFlag = null;
            } else if(gAlertFlag != null) {
              if(gAlertFlag.equals("G")) {
                Requests.sendGAlert(AppResources.uploader.get(6));
              }
              gAlertFlag = null;
            } else if(newMessageFlag != null && newMessageFlag.equals("U")) {
              Requests.sendUMessage();
            } else {
              if(!AppResources.refreshPaused) {
                // Three named telco values reload the primary image; all others reload the
                // secondary image.
                if (
                  "tricast".equals(AppResources.getTelco()) ||
                  "getjar".equals(AppResources.getTelco()) ||
                  "mobango".equals(AppResources.getTelco())
                  ) {
                  AppResources.getStorage().loadPrimaryImage(LiveMatchesScreen.selectedMatchId);
                } else {
                  AppResources.getStorage().loadSecondaryImage(LiveMatchesScreen.selectedMatchId);
                }
              }
            }
            // Heartbeat interval is 20 seconds; type 10 waits 30 seconds.
            pause(20000);
          } else {
            pause(30000);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Text replies for non-message types reach this listener; without one they are read but not
   * delivered.
   */
  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
