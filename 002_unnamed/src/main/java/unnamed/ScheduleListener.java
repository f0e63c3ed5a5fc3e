/*
 * Receives a schedule stream to parse, a reset request, and the thread that loads the data.
 */
package unnamed;

import java.io.InputStream;

public interface ScheduleListener {
     public void loadData(InputStream inputstream);
     public void clearState();
     public void setLoader(ConnectionThread loader);
}
