package app.ble.master;

/**
 * A lock advertisement as scanned: its id, its BLE address (also its key) and whether it is BLUEnet.
 */
public class AdvertisementData {

	private final Integer id;

	private final String address;

	private final boolean bluenet;

	public AdvertisementData(Integer id, String address, boolean bluenet) {
		this.id = id;
		this.address = address;
		this.bluenet = bluenet;
	}

	public Integer getId() {
		return id;
	}

	public String getKey() {
		return address;
	}

	public String getAddress() {
		return address;
	}

	public boolean isBluenet() {
		return bluenet;
	}

}
