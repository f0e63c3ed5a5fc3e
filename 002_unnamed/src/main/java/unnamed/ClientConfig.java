/*
 * Holds one configuration entry's name, code, flag and text fields; the constructor sets every
 * string to empty, code to -100 and enabled to true.
 */
package unnamed;

final class ClientConfig {
    public String name;
    public int code;
    public boolean enabled;
    public String value;
    public String label;
    public String summary;
    public String hint;
    
    ClientConfig(ResultsScreen resultsscreen) {
      name = "";
      code = -100;
      enabled = true;
      value = "";
      label = "";
      hint = "";
      summary = "";
    }
}
