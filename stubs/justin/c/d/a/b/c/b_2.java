// Stand-in for the lock SDK's exception (a device).
package c.d.a.b.c;

public class b_2 extends Exception {

	public b_2(String message) {
		super(message);
	}

}
