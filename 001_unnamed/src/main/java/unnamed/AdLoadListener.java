/*
 * Callbacks that receive a response stream, a completion notice and the request thread.
 */
package unnamed;

import java.io.InputStream;

public interface AdLoadListener
{

  void readStream(InputStream stream);

  void onDone();

  void onResponse(ServerRequestThread reqThread);
}
