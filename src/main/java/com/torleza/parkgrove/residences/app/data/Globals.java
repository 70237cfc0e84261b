/*
 * Keeps state shared across the app in public static fields: entity objects, REST and auth service
 * handles, login and UI flags, date and card strings, and an Activity and Context. Any class can
 * read or replace any field at any time, so a reader sees whatever the last writer stored. Entity
 * fields are created when the class loads. Service handles, strings and the Activity and Context
 * start null, and the flags start false.
 */
package com.torleza.parkgrove.residences.app.data;

import android.app.Activity;
import android.content.Context;

import com.torleza.parkgrove.residences.app.entities.DashboardData;
import com.torleza.parkgrove.residences.app.entities.Delete;
import com.torleza.parkgrove.residences.app.entities.DeleteGuest;
import com.torleza.parkgrove.residences.app.entities.GETURL;
import com.torleza.parkgrove.residences.app.entities.Parking;
import com.torleza.parkgrove.residences.app.entities.allowedAccess;
import com.torleza.parkgrove.residences.app.entities.mainActivities;
import com.torleza.parkgrove.residences.app.entities.mainCloseRequest;
import com.torleza.parkgrove.residences.app.entities.mainDetailActivitie;
import com.torleza.parkgrove.residences.app.entities.mainDirectory;
import com.torleza.parkgrove.residences.app.entities.mainDirectoryFavority;
import com.torleza.parkgrove.residences.app.entities.mainDocumentsActivities;
import com.torleza.parkgrove.residences.app.entities.mainLimites;
import com.torleza.parkgrove.residences.app.entities.mainListReservation;
import com.torleza.parkgrove.residences.app.entities.mainMarket;
import com.torleza.parkgrove.residences.app.entities.mainMenu;
import com.torleza.parkgrove.residences.app.entities.mainMyphone;
import com.torleza.parkgrove.residences.app.entities.mainRequest;
import com.torleza.parkgrove.residences.app.entities.mainReservationActivities;
import com.torleza.parkgrove.residences.app.entities.mainSetReservation;
import com.torleza.parkgrove.residences.app.entities.mainSetReservationRecurrence24Hours;
import com.torleza.parkgrove.residences.app.entities.mainSetUser;
import com.torleza.parkgrove.residences.app.entities.mainSetVisitorParkingPass;
import com.torleza.parkgrove.residences.app.entities.mainUsers;
import com.torleza.parkgrove.residences.app.entities.mainVisitors;
import com.torleza.parkgrove.residences.app.entities.mainVisitors1;
import com.torleza.parkgrove.residences.app.entities.setMobileDevice;
import com.torleza.parkgrove.residences.app.services.AuthService;
import com.torleza.parkgrove.residences.app.services.RestClient;

public class Globals {

	/**
	 * Each entity object is created when the class loads, so these fields start non-null and stay
	 * so unless a caller assigns null.
	 */
	static public allowedAccess globalUser = new allowedAccess();
	static public GETURL globalURL = new GETURL();
	static public mainMenu globalMenu = new mainMenu();
	static public setMobileDevice mainMobileDevice = new setMobileDevice();
	static public mainActivities globalMainActivities = new mainActivities();
	static public mainMarket globalMainMarket = new  mainMarket();
	static public mainLimites globalMainLimites = new  mainLimites();
	static public mainUsers globalMainUsers = new mainUsers();
	static public mainVisitors globalMainVisitors = new mainVisitors();
	static public mainVisitors1 globalMainVisitors1 = new mainVisitors1();
	static public Parking globalMainPass = new Parking();
	static public mainDetailActivitie globalMainDetailActivities = new mainDetailActivitie();
	static public DashboardData globalMainDashboardData = new DashboardData();
	static public mainDirectory globalMainDirectory = new mainDirectory();
	static public mainDirectoryFavority globalmainDirectoryFavority = new mainDirectoryFavority();
	static public mainSetReservation globalMainSetReservation = new mainSetReservation();
	static public mainSetReservationRecurrence24Hours globalMainSetReservationRecurrence24Hours = new mainSetReservationRecurrence24Hours();
	static public Delete globalDelete = new Delete();
	static public DeleteGuest globalDeleteGuest = new DeleteGuest();
	static public mainSetVisitorParkingPass globalSetVisitorParkingPass = new mainSetVisitorParkingPass();
	static public mainSetUser globalSetUser = new mainSetUser();
	static public mainDocumentsActivities globalMainDocumentsActivities = new mainDocumentsActivities();
	static public mainReservationActivities globalMainReservationActivities = new mainReservationActivities();
	static public mainListReservation globalListReservationActivities = new mainListReservation();
	/**
	 * peticiones, restClient and restAPI start null, so dereferencing any of them before it is
	 * assigned throws NullPointerException.
	 */
	static public AuthService peticiones;
	/**
	 * All three flags start false and change only when some caller writes them.
	 */
	static public boolean logged = false;
	static public boolean check = false;
	static public boolean garageOn = false;
	static public mainRequest globalMainRequest = new mainRequest();
	static public mainMyphone globalMainMyphone = new mainMyphone();
	static public mainCloseRequest globalMainCloseRequest = new mainCloseRequest();
	static public RestClient restClient;
	static public AuthService restAPI;
	/**
	 * A second mainDirectoryFavority object, separate from globalmainDirectoryFavority, so writing
	 * to one does not change the other.
	 */
	static public mainDirectoryFavority globalmainDirectoryF = new mainDirectoryFavority();


	/**
	 * beginDa, endDa and cardNum start null until assigned.
	 */
	static public String beginDa;

	static public String endDa;
	static public String cardNum;

	/**
	 * These static fields keep the stored Activity and Context reachable until they are
	 * overwritten or cleared.
	 */
	static public Activity activityKey;
	static public Context contextKey;
}
