// Stand-in for the lock SDK's mobile key (a device).
package c.d.a.b.d;

public class a_2 {

	private final String key;

	public a_2(String key) {
		this.key = key;
	}

	public String a() {
		return key;
	}

}
