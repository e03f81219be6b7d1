/*
 * Two methods return fixed strings; hoge is static, fuge needs an instance.
 */
package garbevia.test;

public class jarTest {
	public static String hoge(){
		return "HOGE!";
	}
	public String fuge(){
		return "FUGE!";
	}
}
