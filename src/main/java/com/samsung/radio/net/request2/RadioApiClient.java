/*
 * Turns each server call into a request object, gives it an id from nextId() and hands it to one
 * of the inherited send methods (sendPlainRequest, sendSecureRequest, sendRequest, sendAsync,
 * sendAsyncWithId). Most methods return that id so callers can match it with the requestId later
 * passed to their ApiListener. The two start-client methods work differently: they spawn a thread
 * that makes a blocking time request, then sends the start-client request asynchronously, and they
 * return -1. getStationSongs and reportTrackPlays check the network first and queue the request
 * when it is down. Instances are only reached through the lazily created shared instance.
 */
package com.samsung.radio.net.request2;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.PurchasableItem;
import com.samsung.radio.model.EventRecord;
import com.samsung.radio.model.JsonWritable;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.TrackPlay;
import com.samsung.radio.net.http.HttpJsonResponseCallback;
import com.samsung.radio.net.request.ServerErrorLogRequest;
import com.samsung.radio.net.request.AdjustmentRequest;
import com.samsung.radio.net.request.RemovePersonalStationRequest;
import com.samsung.radio.net.request.SyncDeviceRequest;
import com.samsung.radio.net.request.UpdatePersonalStationRequest;
import com.samsung.radio.net.request.AddTracksToPlaylistRequest;
import com.samsung.radio.net.request.CreateDefaultPlaylistRequest;
import com.samsung.radio.net.request.CreatePlaylistRequest;
import com.samsung.radio.net.request.GetPlaylistRequest;
import com.samsung.radio.net.request.PlaylistListRequest;
import com.samsung.radio.net.request.PlaylistTracksRequest;
import com.samsung.radio.net.request.RemovePlaylistsRequest;
import com.samsung.radio.net.request.RemovePlaylistTracksRequest;
import com.samsung.radio.net.request.UpdatePlaylistsRequest;
import com.samsung.radio.net.request.UpdatePlaylistTracksRequest;
import com.samsung.radio.net.request.ProductDisplayRequest;
import com.samsung.radio.net.request.AutoCompleteRequest;
import com.samsung.radio.net.request.PromotionHomeRequest;
import com.samsung.radio.net.request.CheckSubscriptionUserRequest;
import com.samsung.radio.net.request.DeviceRegisterRequest;
import com.samsung.radio.net.request.RegisterVoucherRequest;
import com.samsung.radio.net.request.ReportRequest;
import com.samsung.radio.net.request.SaveSettingsRequest;
import com.samsung.radio.net.request.appboy.AppboyExportIdsRequest;
import com.samsung.radio.net.request.MenuNoticesRequest;
import com.samsung.radio.net.request.SearchRequest;
import com.samsung.radio.net.request.TimeRequest;
import com.samsung.radio.net.request.StartClientCountryRequest;
import com.samsung.radio.net.request.StartClientRequest;
import com.samsung.radio.net.request.StoreDataRequest;
import com.samsung.radio.net.request.SubscriptionUpdateRequest;
import com.samsung.radio.net.request.StationSongRequest;
import com.samsung.radio.net.request.VerifySongsRequest;
import com.samsung.radio.net.request.StartClientRequest2;
import com.samsung.radio.net.request.BasicPromotionRequest;
import com.samsung.radio.net.request.AddFavStationRequest;
import com.samsung.radio.net.request.ErrorLogUploadRequest;
import com.samsung.radio.net.request.GetAllFavStationRequest;
import com.samsung.radio.net.request.HistoryRequest;
import com.samsung.radio.net.request.StationLoad;
import com.samsung.radio.net.request.PrefetchRequest;
import com.samsung.radio.net.request.SearchPromotionRequest;
import com.samsung.radio.net.request.SearchCountRequest;
import com.samsung.radio.net.request.UpdateUserInfoRequest;
import com.samsung.radio.net.request.RemoveFavStationRequest;
import com.samsung.radio.net.request.FavStationUpdate;
import com.samsung.radio.net.request.FavTrackAdd;
import com.samsung.radio.net.request.FavTrackList;
import com.samsung.radio.net.request.FavTrackRemove;
import com.samsung.radio.net.request.SettingsLoad;
import com.samsung.radio.net.request.SignIn;
import com.samsung.radio.net.request.NoticeList;
import com.samsung.radio.net.request.PlaybackRequest;
import com.samsung.radio.net.request.ProductPaymentRequest;
import com.samsung.radio.net.request.CreatePersonalStationRequest;
import com.samsung.radio.net.request.GetPersonalStationRequest;
import com.samsung.radio.net.request.GetAllPersonalStationRequest;
import com.samsung.radio.net.request.json.ImpsOkRequest;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.prefs.MusicRadioProperties;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RadioApiClient is a concrete implementation of RequestManager for the radio app
 */
public class RadioApiClient extends RequestManager {

    // singleton-like
    private static RequestApi instance;

    /**
     * Every call takes the class lock, not only the first, so creation and the null check cannot
     * race. The return type is the RequestApi interface rather than this class.
     */
    public static RequestApi getInstance() {
    	
        // Locking on the class object means any other code synchronizing on RadioApiClient.class
        // also waits here.
        synchronized (RadioApiClient.class) {
            if (instance == null) {
                instance = new RadioApiClient();
            }

            return instance;
        }
    }

	/**
	 * Lets callers reserve an id from the same counter that the request methods below draw on, so
	 * reserved ids and request ids come from one sequence.
	 */
	@Override
	public int newRequestId() {
		return nextId();
	}
		
	/**
	 * Private, so getInstance is the only way to get an instance and at most one exists.
	 */
	private RadioApiClient() {
    }

 

    /**
     * StartClient Request
     * 
     * @param targetId
     * @param listener
     * @return
     */
	@Override
    public int startClient(final int targetId, final ApiListener listener) {

	         // The work runs on a new thread because accessDataSync blocks until the time response
	         // arrives, and the caller must not wait for it. Any outcome reaches the listener
	         // through the request object's callbacks, not through the return value.
	         new Thread() { 
	               @Override
	               public void run() { 
	              	  
	         // The base URL comes from the app's properties, with a fixed default when the key is
	         // absent. The time and start-client paths are both appended to it.
	         String startClientUrl = MusicRadioProperties
						.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources())
						.getString("networkTransportStartclient",
								"http://backend.example/");

				try {
					/**
					 * request time server 
					 */

			       		  TimeRequest timeRequest = new com.samsung.radio.net.request.TimeRequest(targetId,-1, null);
		       			  // The time request must finish before the start-client request is built,
		       			  // because it is synchronous and comes first in the try block. Its
		       			  // request object gets null where the start-client request gets the
		       			  // caller's listener.
		       			  HttpManager.accessDataSync(new HttpGetRequest(new URL(startClientUrl + timeRequest.getResult())),
									 	new HttpJsonResponseCallback(timeRequest));

					
					/**
					 * request startclient 
					 */
					StartClientRequest request = new StartClientRequest(targetId,-1,listener,callback);
					// toRequest(0) is called once for the URL and again for the log entry, so the
					// logged path is rebuilt rather than taken from this URL.
					HttpGetRequest httpRequest =  new HttpGetRequest(new URL(startClientUrl + request.toRequest(0)));
					// Record the request path while write mode is on
					if (writeModeEnabled) localStore.logRequest(request.toRequest(0));
					// Asynchronous send: run() ends here, and the response is parsed by
					// HttpJsonResponseCallback and handed to the wrapped request.
					HttpManager.accessDataAsync(httpRequest,new HttpJsonResponseCallback(request));
				} catch (ConnectException e) {
					// With no data connection the listener hears a failed start-client; a URL error
					// is only printed.
					e.printStackTrace();
					// A fresh request object is built to report the failure, because the one from
					// the try block is out of scope here. The exception may also come from the
					// time request, before that object existed.
					new StartClientRequest(targetId,-1,listener,callback).onFailure(e);
				} catch(MalformedURLException e) {
					// A malformed URL is only printed; no listener callback is made for it.
					e.printStackTrace();
				}
			   
	            }
	}.start(); 
	
			
		// -1 is returned at once, before the thread has done any network work, so it is not a
		// request id and cannot be matched in onApiCalled or onApiHandled.
		return -1;
    }

    	
	@Override
    public int startClientClone(final int targetId, final ApiListener listener) {
         
	         // This follows the same sequence as startClient: a blocking time request on a
	         // background thread, then the country variant of the start-client request.
	         new Thread() { 
	               @Override
	               public void run() { 
	              	  
	         String startClientUrl = MusicRadioProperties
						.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources())
						.getString("networkTransportStartclient",
								"http://backend.example/");

				try {
					/**
					 * request time server 
					 */

			       		  TimeRequest timeRequest = new com.samsung.radio.net.request.TimeRequest(targetId,-1, null);
		       			  HttpManager.accessDataSync(new HttpGetRequest(new URL(startClientUrl + timeRequest.getResult())),
									 	new HttpJsonResponseCallback(timeRequest));

					
					/**
					 * request startclient 
					 */
					StartClientCountryRequest request = new StartClientCountryRequest(targetId,-1,listener,callback);
					// Same URL building as in startClient, with the country variant's own path.
					HttpGetRequest httpRequest =  new HttpGetRequest(new URL(startClientUrl + request.toRequest(0)));
					// Record the request path while write mode is on
					if (writeModeEnabled) localStore.logRequest(request.toRequest(0));
					HttpManager.accessDataAsync(httpRequest,new HttpJsonResponseCallback(request));
				} catch (ConnectException e) {
					e.printStackTrace();
					// As in startClient, a new request object carries the connection failure to
					// the listener.
					new StartClientCountryRequest(targetId,-1,listener,callback).onFailure(e);
				} catch(MalformedURLException e) {
					e.printStackTrace();
				}
			   
	            }
	}.start(); 
	
			
		// Returns -1 like startClient, not a request id.
		return -1;
    }
	
	/**
	 * Uses sendRequest rather than sendPlainRequest or sendSecureRequest. The id is returned
	 * whatever sendRequest does.
	 */
	@Override
    public int checkAppUpdate(final int targetId, final ApiListener listener) {

			int reqId = nextId();
			
			StartClientRequest2 startClientRequest2 = new StartClientRequest2(targetId,reqId, listener);
			sendRequest(reqId, startClientRequest2);
			
	        return reqId;
    }
	
	
	/**
	 * The result is whatever sendSecureRequest returns rather than reqId itself, so callers get
	 * the send method's result.
	 */
	@Override
    public int signIn(final int targetId, final ApiListener listener,
            final String accessToken, final String accountUrl) {

		// authenticate by pinCode, email or countryCode
		
		int reqId = nextId();
		
		SignIn signin = new SignIn(targetId,reqId, listener,accessToken,accountUrl);
		// Secure path, unlike the plain sends used for most other calls.
		return sendSecureRequest(reqId,signin);
    }
	
	@Override
    public int getStoreData(final int targetId, final ApiListener listener) {

			int reqId = nextId();
			
			StoreDataRequest storeDataRequest = new StoreDataRequest(targetId,reqId,listener);
			// Returns the sendSecureRequest result, as in signIn.
			return sendSecureRequest(reqId,storeDataRequest);
    }
	
	@Override
    public int updateUserInfo(final int targetId, final ApiListener listener,final String adultCertify) {

			int reqId = nextId();
			
			UpdateUserInfoRequest updateUserInfoRequest = new UpdateUserInfoRequest(targetId,reqId,listener,adultCertify);
			
			// Same pattern as getStoreData: secure send, and its return value is passed back.
			return sendSecureRequest(reqId,updateUserInfoRequest);
    }

  	@Override
	public int getPrefetchList(final int targetId, final ApiListener listener,final boolean isColdStart) {

		int reqId = nextId();
		
		PrefetchRequest prefetchRequest = new PrefetchRequest(targetId,reqId,listener,isColdStart);

		// The plain send's return value is ignored here and reqId is returned; most methods below
		// follow this pattern.
		sendPlainRequest(reqId, prefetchRequest);

	 return reqId;
	}

	@Override
	public int getStationSongs(final int targetId, final ApiListener listener, final String stationType, 
			final String stationId, final String trackId, final String bitrate,
			final String codec, final String sequence,
			final String isFirstPlay, final ArrayList<PlayHistoryItem> playbackEvents,
			final String finetune, final String boostFlag) {

		int reqId = nextId();
		StationSongRequest stationSongRequest = new StationSongRequest(targetId,reqId,listener,stationType,stationId,trackId,bitrate,codec,sequence,isFirstPlay, playbackEvents, finetune, boostFlag);
	
		
		// When the network is down, the request is kept with its id instead of being sent.
		if(NetworkUtils.isNetworkAvailable())
		{
			sendPlainRequest(reqId, stationSongRequest);
		}
        else
        {
       		// The queued request keeps the same reqId, so the caller's id still matches any later
       		// callback for it.
       		queueUninitialized(reqId,stationSongRequest);
        }


		// reqId is returned in both branches, queued or sent.
		return reqId;
	}

	@Override
	public int verifySongs(final int targetId, final ApiListener listener, List<String> trackIds) {

		int reqId = nextId();

        // The track ids list is given to the request as is; this method does no checking on it.
        VerifySongsRequest verifySongsRequest = new VerifySongsRequest(targetId,reqId,listener,trackIds);
        sendPlainRequest(reqId, verifySongsRequest);

		return reqId;
    }

	@Override
	public int getPromotionHome(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		PromotionHomeRequest promotionHome = new PromotionHomeRequest(targetId,reqId,listener);

		sendPlainRequest(reqId, promotionHome);

	 return reqId;
	}

	@Override
	public int searchAutoComplete(final int targetId, final ApiListener listener, final String keywords) {
		int reqId = nextId();

		AutoCompleteRequest autoCompleteRequest = new AutoCompleteRequest(targetId,reqId,listener,keywords);

		sendPlainRequest(reqId, autoCompleteRequest);

		return reqId;
	}

	@Override
	public int removeFavStations(final int targetId, final ApiListener listener, List<Station> stations) {

		int reqId = nextId();

		// Takes a list of Station objects, while the offline queue tracks stations by id.
		RemoveFavStationRequest removeFavStation = new RemoveFavStationRequest(targetId, reqId,listener,stations);

		sendPlainRequest(reqId, removeFavStation);

	 return reqId;
	}

	@Override
	public int getPaymentData(final int targetId, final ApiListener listener, final PurchasableItem purchasableItem) {

		int reqId = nextId();

		ProductPaymentRequest productPayment = new ProductPaymentRequest(targetId,reqId,listener,purchasableItem);

		sendPlainRequest(reqId, productPayment);

		return reqId;
	}

	@Override
	public int registerDevice(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest(targetId,reqId,listener);

		sendPlainRequest(reqId, deviceRegisterRequest);

		return reqId;
	}

	@Override
	public int registerVoucher(final int targetId, final ApiListener listener,
			final String voucherCode) {

		int reqId = nextId();

		RegisterVoucherRequest registerVoucherRequest = new RegisterVoucherRequest(targetId,reqId,listener,voucherCode);

		sendPlainRequest(reqId, registerVoucherRequest);

	 return reqId;
	}

	@Override
	public int sendReports(final int targetId, final ApiListener listener, final List<JsonWritable> reports) {

		int reqId = nextId();

		ReportRequest reportRequest = new ReportRequest(targetId,reqId,listener,reports);

		// The reports list is forwarded whole in one request, whatever its size.
		sendPlainRequest(reqId, reportRequest);

	 return reqId;
	}

	@Override
	public int getPlaylists(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		PlaylistListRequest playlistListRequest = new PlaylistListRequest(targetId,reqId,listener);

		sendPlainRequest(reqId, playlistListRequest);

	  return reqId;
	}

	@Override
	public int getAllFavStations(final int targetId, final ApiListener listener,final int limit) {

		int reqId = nextId();

		GetAllFavStationRequest AllfavStationInfo = new GetAllFavStationRequest(targetId,reqId,listener,limit);

		sendPlainRequest(reqId, AllfavStationInfo);

	 return reqId;
	}

	@Override
	public int syncDeviceStations(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		SyncDeviceRequest syncDeviceRequest = new SyncDeviceRequest(targetId,reqId, listener);

		sendPlainRequest(reqId, syncDeviceRequest);

		return reqId;
	}

	@Override
	public int getPlaylistSongs(final int targetId, final ApiListener listener,
			final String playlistId, final String playlistName) {

		int reqId = nextId();

		GetPlaylistRequest getPlaylistRequest = new GetPlaylistRequest(targetId,reqId,listener,playlistId,playlistName);

		sendPlainRequest(reqId, getPlaylistRequest);

	 return reqId;
	}

	@Override
	public int getPersonalStation(final int targetId, final ApiListener listener,
			final String providerType,final String stationId) {

		int reqId = nextId();

		GetPersonalStationRequest getPersonalStationRequest = new GetPersonalStationRequest(targetId,reqId,listener,providerType,stationId);

		sendPlainRequest(reqId, getPersonalStationRequest);

	 return reqId;
	}

	@Override
	public int removePlaylists(final int targetId, final ApiListener listener,
			final ArrayList<String> playlistIds) {
		int reqId = nextId();

        RemovePlaylistsRequest removePlaylistsRequest = new RemovePlaylistsRequest(targetId,reqId,listener,playlistIds);

        sendPlainRequest(reqId, removePlaylistsRequest);

		return reqId;
	}

	@Override
	public int searchAll(final int targetId, final ApiListener listener,final String keyword) {

		int reqId = nextId();

		// The two-character codes passed to SearchRequest ("00" here, "01", "02" and "03"
		// elsewhere) are the search filters that tell these search calls apart.
		SearchRequest searchRequest = new SearchRequest(targetId,reqId,listener,"00",keyword);

		// "00" is also used by getSearchCount, so the count and the full search share a filter.
		sendPlainRequest(reqId, searchRequest);

	 return reqId;
	}

	@Override
	public int uploadErrorLog(final int targetId, final ApiListener listener, final String errorLog) {
		int reqId = nextId();

		ErrorLogUploadRequest errorLogUploadRequest = new ErrorLogUploadRequest(targetId,reqId,listener,errorLog);

		// Sent through sendRequest, like checkAppUpdate, rather than the plain path.
		sendRequest(reqId, errorLogUploadRequest);

		return reqId;
	}
	@Override
	public int searchSongs(final int targetId, final ApiListener listener,final String keyword) {

		int reqId = nextId();

		SearchRequest searchRequest = new SearchRequest(targetId,reqId,listener,"02",keyword);

		sendPlainRequest(reqId, searchRequest);

	 return reqId;

    }

	@Override
	public int getAllPersonalStations(final int targetId, final ApiListener listener,
			final int limit) {

		int reqId = nextId();

		GetAllPersonalStationRequest getAllPersonalStationRequest = new GetAllPersonalStationRequest(targetId,reqId,listener,limit);

		sendPlainRequest(reqId, getAllPersonalStationRequest);

	 return reqId;
	}

	@Override
	public int searchArtists(final int targetId, final ApiListener listener,final String keyword) {

		int reqId = nextId();

		SearchRequest searchRequest = new SearchRequest(targetId,reqId,listener,"01",keyword);

		sendPlainRequest(reqId, searchRequest);

	 return reqId;
	}

	@Override
	public int getSearchCount(final int targetId, final ApiListener listener, final String keywords) {

		int reqId = nextId();

		// Same filter code as searchAll, applied to a count request.
		SearchCountRequest searchCountRequest = new SearchCountRequest(targetId,reqId,listener,"00",keywords);

		sendPlainRequest(reqId, searchCountRequest);

	 return reqId;
	}

	@Override
	public int sendServerErrorLog(final int targetId, final ApiListener listener, final EventRecord eventRecord) {

		int reqId = nextId();

		ServerErrorLogRequest serverErrorLogRequest = new ServerErrorLogRequest(targetId,reqId,listener,eventRecord);

		sendPlainRequest(reqId, serverErrorLogRequest);

	 return reqId;
	}

	@Override
	public int createDefaultPlaylist(final int targetId, final ApiListener listener) {

        int reqId = nextId();

        CreateDefaultPlaylistRequest createDefaultPlaylistRequest = new CreateDefaultPlaylistRequest(targetId,reqId,listener);

        sendPlainRequest(reqId, createDefaultPlaylistRequest);

		return reqId;
    }

	@Override
	public int removePlaylistTracks(final int targetId, final ApiListener listener, final String playlistId, final ArrayList<String> songSeqIds) {

        int reqId = nextId();

        RemovePlaylistTracksRequest removePlaylistTracksRequest = new RemovePlaylistTracksRequest(targetId,reqId,listener,playlistId,songSeqIds);

        sendPlainRequest(reqId, removePlaylistTracksRequest);

		return reqId;
    }

	@Override
	public int addPlaylistTracks(final int targetId, final ApiListener listener, final String adultYn, final String playlistId, final ArrayList<Track> tracks) {

        int reqId = nextId();

        AddTracksToPlaylistRequest addTrack = new AddTracksToPlaylistRequest(targetId,reqId,listener,adultYn,playlistId,tracks);

        sendPlainRequest(reqId, addTrack);

		return reqId;
    }

	@Override
	public int updatePlaylistTracks(final int targetId, final ApiListener listener, final int updateType, final ArrayList<PlaylistTrack> tracks) {

        int reqId = nextId();

        UpdatePlaylistTracksRequest updatePlaylistTracksRequest = new UpdatePlaylistTracksRequest(targetId,reqId,listener,updateType,tracks);

        sendPlainRequest(reqId, updatePlaylistTracksRequest);

		return reqId;
    }

	@Override
	public int requestPlaylistsUpdate(final int targetId, final ApiListener listener, final int updateType, final ArrayList<Playlist> playlists) {

        int reqId = nextId();

        UpdatePlaylistsRequest updatePlaylistsRequest = new UpdatePlaylistsRequest(targetId,reqId,listener,updateType,playlists);

        sendPlainRequest(reqId, updatePlaylistsRequest);

		return reqId;
    }


	@Override
	public int sendAdImpression(final int targetId, final ApiListener listener, final String impsUrl) {

		int reqId = nextId();

		ImpsOkRequest impsOkRequest = new ImpsOkRequest(targetId,reqId,listener,impsUrl);

		// reqId is passed only to the request's constructor; the send call gets the request and
		// the number 2, not reqId.
		sendAsyncWithId(impsOkRequest,2);
		return reqId;
	}
	
	@Override
	public int getNotices(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		NoticeList noticeList = new NoticeList(targetId,reqId,listener);

		// Returns the sendPlainRequest result instead of reqId, as do getBasicPromotion and
		// getMenuNotices.
		return sendPlainRequest(reqId, noticeList);
	}

	@Override
	public int getBasicPromotion(final int targetId, final ApiListener listener) {
		
		int reqId = nextId();
		
		BasicPromotionRequest basicPromotionRequest = new BasicPromotionRequest(targetId,reqId,listener);
		
		return sendPlainRequest(reqId, basicPromotionRequest);
	}

	@Override
	public int getStationInfo(final int targetId, final ApiListener listener,final String stationId) {

		int reqId = nextId();

		StationLoad stationLoad = new StationLoad(targetId,reqId,listener,stationId);

		sendPlainRequest(reqId, stationLoad);

	 return reqId;
	}

	@Override
	public int searchStations(final int targetId, final ApiListener listener,final String keyword) {

		int reqId = nextId();

		// "03" is the filter used for station search.
		SearchRequest searchRequest = new SearchRequest(targetId,reqId,listener,"03",keyword);

		sendPlainRequest(reqId, searchRequest);

	 return reqId;
	}

	@Override
	public int requestFetchSettings(final int targetId, final ApiListener listener) {
		
		int reqId = nextId();

		SettingsLoad settingsLoad= new SettingsLoad(targetId,reqId,listener);
		
		sendPlainRequest(reqId, settingsLoad);

		return reqId;
	}

	@Override
	public int updateSubscription(final int targetId, final ApiListener listener,
			final String... params) {

		int reqId = nextId();

		// The varargs arrive as an array; calling with no extra values passes an empty array, not
		// null.
		SubscriptionUpdateRequest subscriptionUpdateRequest = new SubscriptionUpdateRequest(targetId,reqId,listener,params);

		sendPlainRequest(reqId, subscriptionUpdateRequest);
		

		return reqId;
	}

	@Override
	public int checkSubscriptionUser(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		CheckSubscriptionUserRequest checkSubscriptionUserRequest = new CheckSubscriptionUserRequest(targetId,reqId,listener);

		sendPlainRequest(reqId, checkSubscriptionUserRequest);

	 return reqId;
	}

	@Override
	public int exportAppboyIds(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		AppboyExportIdsRequest appBoyExportIds = new AppboyExportIdsRequest(targetId,reqId,listener);

		// Sent with sendAsync, which gets no id; reqId reaches only the request's constructor.
		sendAsync(appBoyExportIds);

		return reqId;
	}

	@Override
	public int createPlaylist(final int targetId, final ApiListener listener,
			final String title) {
		
		int reqId = nextId();

		CreatePlaylistRequest createPlaylistRequest= new CreatePlaylistRequest(targetId,reqId,listener,title);
		
		sendPlainRequest(reqId, createPlaylistRequest);

		return reqId;
	}

	@Override
	public int getAllFavTracks(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		FavTrackList favtrackList = new FavTrackList(targetId,reqId,listener);

		sendPlainRequest(reqId, favtrackList);

	 return reqId;
	}

	@Override
	public int getMenuNotices(final int targetId, final ApiListener listener) {

		int reqId = nextId();
		
		MenuNoticesRequest menuNoticeRequest = new MenuNoticesRequest(targetId,reqId,listener);
		
		return sendPlainRequest(reqId, menuNoticeRequest);
	}

	
	@Override
	public int removeFavTracks(final int targetId, final ApiListener listener, final List<Track> tracks) {

		int reqId = nextId();

		FavTrackRemove favtrackRemove = new FavTrackRemove(targetId,reqId,listener,tracks);

		sendPlainRequest(reqId, favtrackRemove);

	 return reqId;
	}


	@Override
	public int addFavTracks(final int targetId, final ApiListener listener, final List<Track> tracks) {

		int reqId = nextId();

		FavTrackAdd favtrackAdd = new FavTrackAdd(targetId,reqId,listener,tracks);

		sendPlainRequest(reqId, favtrackAdd);

	 return reqId;
	}


	@Override
	public int addFavStations(final int targetId, final ApiListener listener,final List<Station> stations) {

		int reqId = nextId();

		// Short form of the overload below, passing null and false for its extra value and flag.
		AddFavStationRequest addFavStationRequest = new AddFavStationRequest(targetId,reqId,listener,stations,null,false);

		sendPlainRequest(reqId, addFavStationRequest);

	 return reqId;
	}

	@Override
	public int addFavStations(final int targetId, final ApiListener listener,final List<Station> stationList,
			final String value, final boolean flag) {

		int reqId = nextId();

		// Same request type as the short form, with the caller's value and flag.
		AddFavStationRequest addFavStationRequest = new AddFavStationRequest(targetId,reqId,listener,stationList,value,flag);

		sendPlainRequest(reqId, addFavStationRequest);

	 return reqId;
	}

	@Override
	public int updateFavStations(final int targetId, final ApiListener listener,List<Station> stations) {

			int reqId = nextId();

		FavStationUpdate favStation = new FavStationUpdate(targetId,reqId,listener,stations);

		sendPlainRequest(reqId, favStation);

	 return reqId;
	}

	@Override
	public int saveSettings(final int targetId, final ApiListener listener, final HashMap<String, String> params,final HashMap<String, ArrayList<String>> arrayParams) {

		int reqId = nextId();

		SaveSettingsRequest saveSettingsRequest = new SaveSettingsRequest(targetId,reqId,listener,params,arrayParams);

		sendPlainRequest(reqId, saveSettingsRequest);

	 return reqId;
	}

	@Override
	public int getProducts(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		ProductDisplayRequest productInfo = new ProductDisplayRequest(targetId,reqId,listener);

		sendPlainRequest(reqId, productInfo);

	 return reqId;
	}


	@Override
	public int getPlaylistSongsAudio(final int targetId, final ApiListener listener,final String playlistId, final String trackIds, final String bitrate,
			final String codec, final String adultYn, final int explicitFlag) {
		
		int reqId = nextId();
		
		PlaylistTracksRequest playlistTracksRequest = new PlaylistTracksRequest(targetId,reqId,listener,playlistId, trackIds, bitrate,codec,adultYn,explicitFlag);

		sendPlainRequest(reqId, playlistTracksRequest);

	 return reqId;
	}

	@Override
	public int getPlayHistory(final int targetId, final ApiListener listener, final String type, 
			final String startTime, final String endTime, final int limit) {
		  
			int reqId = nextId();

        // The time bounds are passed as strings and the limit as an int, with no conversion done
        // here.
        HistoryRequest historyRequest = new HistoryRequest(targetId,reqId,listener,type,startTime,endTime,limit);

		sendPlainRequest(reqId, historyRequest);

	 return reqId;
	}

	@Override
	public int createPersonalStation(final int targetId, final ApiListener listener, final String providerType,
			final String seedType,final String artistId,final String artistName,final String trackId,final String trackTitle) {
		
		int reqId = nextId();

		// All seed fields are forwarded as given; this method does not check which apply to the
		// seed type.
		CreatePersonalStationRequest createPersonalStation = new CreatePersonalStationRequest(targetId,reqId,listener,providerType,seedType,artistId,artistName,trackId,trackTitle);

		sendPlainRequest(reqId, createPersonalStation);

	 return reqId;
	}

	@Override
	public int getOfflineSongs(final int targetId, final ApiListener listener,final String stationId, final String stationType, final String bitrate,
			final String codec, final String finetune) {

		int reqId = nextId();

		// the request takes the first two values in swapped order
		PlaybackRequest playbackRequest = new PlaybackRequest(targetId,reqId,listener,stationType,stationId,bitrate,codec,finetune);

		sendPlainRequest(reqId, playbackRequest);

	 return reqId;
	}

	/**
	 * PendingSyncManager calls this when flushing queued plays, with target 0, a null listener and
	 * type "01", once per station that has queued entries.
	 */
	@Override
	public int reportTrackPlays(final int targetId, final ApiListener listener, final String type, final ArrayList<TrackPlay> trackPlays) {

		int reqId = nextId();

		AdjustmentRequest req = new AdjustmentRequest(targetId,reqId,listener,type,trackPlays);

        // With no network, the request is queued and the caller gets -1 instead of an id, unlike
        // getStationSongs, which returns the id in both cases.
        if(NetworkUtils.isNetworkAvailable())
        { 	
			sendPlainRequest(reqId, req);
		}
		else
		{
			queueUninitialized(reqId,req);
			// -1 replaces the id after queueing, so a caller cannot tell a queued request from one
			// that was never made by the id alone.
			reqId = -1;
		}

		return reqId;
	}

	@Override
	public int updatePersonalStations(final int targetId, final ApiListener listener,List<Station> stations) {

			int reqId = nextId();

		    // PendingSyncManager sends the personal (Type02) stations it has collected here,
		    // through its sync manager.
		    UpdatePersonalStationRequest updatePersonalStation = new UpdatePersonalStationRequest(targetId,reqId,listener,stations);

			sendPlainRequest(reqId, updatePersonalStation);

	 return reqId;
	}

	@Override
	public int removePersonalStations(final int targetId, final ApiListener listener,List<Station> stations) {

		int reqId = nextId();

	    // Like updatePersonalStations, this takes whole Station objects and sends one request for
	    // the list.
	    RemovePersonalStationRequest removePersonalStation = new RemovePersonalStationRequest(targetId,reqId,listener,stations);

		sendPlainRequest(reqId, removePersonalStation);

	  return reqId;
	}

    @Override
    public int getSearchPromotion(final int targetId, final ApiListener listener) {

		int reqId = nextId();

		SearchPromotionRequest searchPromotionRequest = new SearchPromotionRequest(targetId,reqId,listener);

		// Plain send; reqId is returned whatever the send returns.
		sendPlainRequest(reqId, searchPromotionRequest);

		return reqId;
    }

}
