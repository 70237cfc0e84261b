// Stand-in for the lock SDK's operation result (a device): 2 access granted, 3 access rejected.
package c.d.a.b.d;

public class b_2 {

	private final int code;

	public b_2(int code) {
		this.code = code;
	}

	public int a() {
		return code;
	}

}
