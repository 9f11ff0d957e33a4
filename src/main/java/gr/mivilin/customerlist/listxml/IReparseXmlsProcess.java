/*
 * Declares one start() operation, allowed to throw any Exception, which begins the process.
 */
package gr.mivilin.customerlist.listxml;

public interface IReparseXmlsProcess {
    void start() throws Exception;

}
