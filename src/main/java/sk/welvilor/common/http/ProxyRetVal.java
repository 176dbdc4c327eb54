package sk.welvilor.common.http;

/**
 * Object for asynchronous call method.
 */

public class ProxyRetVal {
    /**
     * service call return data
     */
    public Object data;
    public Object data2;

    /**
     * service call return state
     * by default it's -1
     */
    public int state = -1;

    public String stringData;

    public boolean isError;
    public int count;
    public int countPage;
}
