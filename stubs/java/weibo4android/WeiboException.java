// Stand-in for the Sina microblog SDK's WeiboException.
package weibo4android;

public class WeiboException extends Exception {
}
