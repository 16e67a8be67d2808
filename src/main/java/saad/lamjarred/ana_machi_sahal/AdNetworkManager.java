/*
 * Keeps one static set of ad network instances, forwards activity start, pause and stop events to
 * each one that has been assigned, and picks fallback networks. All state is static and shared by
 * every instance. fallbackIndex records how far getNextFallbackNetwork has scanned, and
 * resetFallbackIndex puts it back to 0. getNextFallbackNetwork advances that index, may choose a
 * network, makes this manager its listener and passes it the ad view found in the container. A
 * network is chosen only when testMode is true and the scanned index equals -1.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the ad network instances, forwards activity events to them and picks
 * the next fallback network.
 */
public final class AdNetworkManager implements FallbackHandler {
    
    /**
     * Resets fallbackIndex to 0.
     */
	@Override
    public final void resetFallbackIndex() {
    	
		String chosenMessage = "resetting mCurrentFallbackIndex from " + 
                fallbackIndex + " to 0";
		
		// After the reset, the next getNextFallbackNetwork call pre-increments the index to 1 and
		// scans from there.
		fallbackIndex = 0;
    }
       
    /**
     * Gets the next ad network in the chain of "fallback" networks and
     * hands it the ad view found in the container, if any.
     *
     * @param activity
     * 		The activity showing the ad.
     *
     * @param adContainer
     * 		The layout which is a container for the ad.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View adContainer) {
    	
    	// Nothing to do for null
        if (adContainer == null) {
          // Returning here leaves fallbackIndex unchanged, because the only increment happens in
          // the loop header below.
          return;
        }
        
        String chosenMessage = "getNextFallbackNetwork - "
                + "mCurrentFallbackIndex is: " + fallbackIndex;
                
        String chosenMessage1 = "getNextFallbackNetwork starting from: " +
                (fallbackIndex + 1);
               
        AdNetwork network = null;              
        
        // The pre-increment writes back to the static field, so every call that gets this far
        // advances fallbackIndex by one even when nothing is chosen. Example: starting from 0,
        // successive calls scan 1..9, then 2..9, and so on. When fallbackIndex is 8 the call scans
        // only index 9. When it is 9 the call starts at 10, fails the condition at once and visits
        // nothing until resetFallbackIndex runs.
        for (int index = ++fallbackIndex; index <= maxFallbackIndex; index++) {
        	
            // testMode is the compile-time constant false, so this branch is skipped for every
            // index.
            if (testMode) {
                if (index == -1) {
                    // Storing the chosen index here makes the next call start its scan just after
                    // it.
                    fallbackIndex = index;
                    
                    if (leadBoltNetwork == null) {
                        // Created on first selection and kept in the static field, so later
                        // selections reuse the same instance and the notify methods include it
                        // from then on.
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    network = leadBoltNetwork;
                    
                    chosenMessage = "chose LeadBolt, index: " + index;
                    
                    // Stopping at the first match means at most one network is chosen per call.
                    break;
                }
            }
        }
       
        // network is still null here whenever the loop found no match, including when it ran zero
        // times.
        if (network == null) {
        	
        	// Nothing to show, let's bail
            return;
        }
       
        // Links the chosen network back to this manager and flags it as a fallback before it is
        // asked to show anything.
        network.listener = this;               
        network.isFallback = true;           
        
        // The lookup inside the container uses the network's getPriority() value; a null result
        // means the container holds no matching view.
        View adView = ViewUtils.findView(adContainer, network.getPriority());
                
        if (adView != null) {
        	
            // canShow is reached only with a non-null view found inside the given container.
            network.canShow(activity, adView);
        }
        
        // in other case, nothing to show, let's bail
        

    }

	
	
    /**
     * Passes the activity to onStart() of every network created so far.
     *
     * @param activity
     * 		The activity to pass on.
     */
    static void notifyStart(Activity activity) {

        // A network gets onStart only if its field has been assigned; the fixed order of these
        // checks is the order in which networks are notified.
        if (mixedNetwork != null) {
        	
            mixedNetwork.onStart(activity);
        }
        
        if (feedNetwork != null) {
        	
            feedNetwork.onStart(activity);
        }
        
        if (hybridNetwork != null) {
        	
            hybridNetwork.onStart(activity);
        }
        
        if (backupNetwork != null) {
        	
            backupNetwork.onStart(activity);
        }
        
        if (disabledBannerNetwork != null) {
        	
            disabledBannerNetwork.onStart(activity);
        }
        
        if (bannerNetwork != null) {
        	
            bannerNetwork.onStart(activity);
        }
        
        if (leadBoltNetwork != null) {
        	
            leadBoltNetwork.onStart(activity);
        }
        
        if (interstitialNetwork != null) {
        	
            interstitialNetwork.onStart(activity);
        }
        
        if (disabledNativeNetwork != null) {
        	
            disabledNativeNetwork.onStart(activity);
        }
        
        if (rewardedNetwork != null) {
        	
            rewardedNetwork.onStart(activity);
        }
        
        if (disabledOfferwallNetwork != null) {
        	
            disabledOfferwallNetwork.onStart(activity);
        }
        
        if (videoNetwork != null) {
        	
            videoNetwork.onStart(activity);
        }
        
        if (disabledVideoNetwork != null) {
        	
            disabledVideoNetwork.onStart(activity);
        }
        
        if (disabledInterstitialNetwork != null) {
        	
            disabledInterstitialNetwork.onStart(activity);
        }
        
        if (videoInterstitialNetwork != null) {
        	
            videoInterstitialNetwork.onStart(activity);
        }
    }
    
    /**
     * Passes the activity to onPause() of every network created so far.
     *
     * @param activity
     * 		The activity to pass on.
     */
    static void notifyPause(Activity activity) {
    	
        // Fields are read at call time, so a network assigned after notifyStart still receives
        // this pause.
        if (mixedNetwork != null) {
        	
            mixedNetwork.onPause(activity);
        }
        
        if (feedNetwork != null) {
        	
            feedNetwork.onPause(activity);
        }
        
        if (hybridNetwork != null) {
        	
            hybridNetwork.onPause(activity);
        }
        
        if (backupNetwork != null) {
        	
            backupNetwork.onPause(activity);
        }
        
        if (disabledBannerNetwork != null) {
        	
            disabledBannerNetwork.onPause(activity);
        }
        
        if (bannerNetwork != null) {
        	
            bannerNetwork.onPause(activity);
        }
        
        if (leadBoltNetwork != null) {
        	
            leadBoltNetwork.onPause(activity);
        }
        
        if (interstitialNetwork != null) {
        	
            interstitialNetwork.onPause(activity);
        }
        
        if (disabledNativeNetwork != null) {
        	
            disabledNativeNetwork.onPause(activity);
        }
        
        if (rewardedNetwork != null) {
        	
            rewardedNetwork.onPause(activity);
        }
        
        if (disabledOfferwallNetwork != null) {
        	
            disabledOfferwallNetwork.onPause(activity);
        }
        
        if (videoNetwork != null) {
        	
            videoNetwork.onPause(activity);
        }
        
        if (disabledVideoNetwork != null) {
        	
            disabledVideoNetwork.onPause(activity);
        }
        
        if (disabledInterstitialNetwork != null) {
        	
            disabledInterstitialNetwork.onPause(activity);
        }
        
        if (videoInterstitialNetwork != null) {
        	
            videoInterstitialNetwork.onPause(activity);
        }
    }

    /**
     * Passes the activity to onStop() of every network created so far.
     *
     * @param activity
     * 		The activity to pass on.
     */
    static void notifyStop(Activity activity) {
    	
        // A null field is skipped without error, so calling this before any network exists does
        // nothing.
        if (mixedNetwork != null) {
        	
            mixedNetwork.onStop(activity);
        }
        
        if (feedNetwork != null) {
        	
            feedNetwork.onStop(activity);
        }
        
        if (hybridNetwork != null) {
        	
            hybridNetwork.onStop(activity);
        }
        
        if (backupNetwork != null) {
        	
            backupNetwork.onStop(activity);
        }
        
        if (disabledBannerNetwork != null) {
        	
            disabledBannerNetwork.onStop(activity);
        }
        
        if (bannerNetwork != null) {
        	
            bannerNetwork.onStop(activity);
        }
        
        if (leadBoltNetwork != null) {
        	
            leadBoltNetwork.onStop(activity);
        }
        
        if (interstitialNetwork != null) {
        	
            interstitialNetwork.onStop(activity);
        }
        
        if (disabledNativeNetwork != null) {
        	
            disabledNativeNetwork.onStop(activity);
        }
        
        if (rewardedNetwork != null) {
        	
            rewardedNetwork.onStop(activity);
        }
        
        if (disabledOfferwallNetwork != null) {
        	
            disabledOfferwallNetwork.onStop(activity);
        }
        
        if (videoNetwork != null) {
        	
            videoNetwork.onStop(activity);
        }
        
        if (disabledVideoNetwork != null) {
        	
            disabledVideoNetwork.onStop(activity);
        }
        
        if (disabledInterstitialNetwork != null) {
        	
            disabledInterstitialNetwork.onStop(activity);
        }
        
        if (videoInterstitialNetwork != null) {
        	
            videoInterstitialNetwork.onStop(activity);
        }
    }   
    
    /**
     * Calls getClass() on each assigned network and discards the result; it changes no state and
     * calls no network method.
     */
    static void inspectNetworks() {
    	
    	if (mixedNetwork != null) {
    		
    		mixedNetwork.getClass();
    	}
    	
    	if (feedNetwork != null) {
    		
    		feedNetwork.getClass();
    	}
    	
    	if (hybridNetwork != null) {
    		
    		hybridNetwork.getClass();
    	}
    	
    	if (backupNetwork != null) {
    		
    		backupNetwork.getClass();
    	}
    	
    	if (disabledBannerNetwork != null) {
    		
    		disabledBannerNetwork.getClass();
    	}
    	
    	if (bannerNetwork != null) {
    		
    		bannerNetwork.getClass();
    	}
    	
    	if (leadBoltNetwork != null) {
    		
    		leadBoltNetwork.getClass();
    	}
    	
    	if (interstitialNetwork != null) {
    		
    		interstitialNetwork.getClass();
    	}
    	
    	if (disabledNativeNetwork != null) {
    		
    		disabledNativeNetwork.getClass();
    	}
    	
    	if (rewardedNetwork != null) {
    		
    		rewardedNetwork.getClass();
    	}
    	
    	if (disabledOfferwallNetwork != null) {
    		
    		disabledOfferwallNetwork.getClass();
    	}
    	
    	if (videoNetwork != null) {
    		
    		videoNetwork.getClass();
    	}
    	
    	if (disabledVideoNetwork != null) {
    		
    		disabledVideoNetwork.getClass();
    	}
    	
    	if (disabledInterstitialNetwork != null) {
    		
    		disabledInterstitialNetwork.getClass();
    	}
    	
    	if (videoInterstitialNetwork != null) {
    		
    		videoInterstitialNetwork.getClass();
    	}
    }
    
    /**
     * Performs the same checks as inspectNetworks and, like it, changes no state.
     */
    static void inspectNetworksAgain() {
    	
    	if (mixedNetwork != null) {
    		
    		mixedNetwork.getClass();
    	}
    	
    	if (feedNetwork != null) {
    		
    		feedNetwork.getClass();
    	}
    	
    	if (hybridNetwork != null) {
    		
    		hybridNetwork.getClass();
    	}
    	
    	if (backupNetwork != null) {
    		
    		backupNetwork.getClass();
    	}
    	
    	if (disabledBannerNetwork != null) {
    		
    		disabledBannerNetwork.getClass();
    	}
    	
    	if (bannerNetwork != null) {
    		
    		bannerNetwork.getClass();
    	}
    	
    	if (leadBoltNetwork != null) {
    		
    		leadBoltNetwork.getClass();
    	}
    	
    	if (interstitialNetwork != null) {
    		
    		interstitialNetwork.getClass();
    	}
    	
    	if (disabledNativeNetwork != null) {
    		
    		disabledNativeNetwork.getClass();
    	}
    	
    	if (rewardedNetwork != null) {
    		
    		rewardedNetwork.getClass();
    	}
    	
    	if (disabledOfferwallNetwork != null) {
    		
    		disabledOfferwallNetwork.getClass();
    	}
    	
    	if (videoNetwork != null) {
    		
    		videoNetwork.getClass();
    	}
    	
    	if (disabledVideoNetwork != null) {
    		
    		disabledVideoNetwork.getClass();
    	}
    	
    	if (disabledInterstitialNetwork != null) {
    		
    		disabledInterstitialNetwork.getClass();
    	}
    	
    	if (videoInterstitialNetwork != null) {
    		
    		videoInterstitialNetwork.getClass();
    	}
    }    

    static void cleanUp() {}

	/**
	 * Because this is a compile-time constant false, the test branch in getNextFallbackNetwork is
	 * skipped, and maxFallbackIndex evaluates Math.max(0, 9).
	 */
	private static final boolean testMode = false;
    
    private static final boolean debugMode = false;
    
    private static int priorityC = -1;
    private static int priorityD = -1;
    private static int priorityE = -1;
    private static int priorityF = -1;
    private static int priorityG = -1;
    private static int priorityH = -1;
    private static int priorityI = 0;
    private static int priorityJ = -1;
    private static int priorityK = -1;
    private static int priorityL = -1;
    private static int priorityM = -1;    
    private static int priorityN = -1;
    private static int priorityO = -1;
    private static int priorityP = -1;
    private static int priorityQ = -1;
    private static int priorityR = -1;
    private static int priorityS = -1;
    private static int priorityT = -1;
    private static int priorityU = -1;
    private static int priorityV = -1;
    private static int priorityW = -1;
    private static int priorityX = -1;
    private static int priorityY = -1;
    private static int priorityZ = -1;
    private static int priorityAa = -1;
    private static int priorityBb = -1;
    private static int priorityCc = -1;
    private static int priorityDd = -1;
    private static int priorityEe = -1;
    private static int priorityFf = -1;
    
    private static boolean initialized = false;
      
    /**
     * Index of the network last chosen by getNextFallbackNetwork().
     */
    private static int fallbackIndex = 0;
    
	/**
	 * Evaluates to 9 whichever value testMode has, since both 0 and 1 are below 9; it is the last
	 * index the fallback loop visits.
	 */
	private static final int maxFallbackIndex = Math.max(testMode ? 1 : 0, 9);
       
    // Ad network instances available through this AdNetworkManager    

    private static MixedAdNetwork mixedNetwork;
    
    /**
     * Each network field starts null, and the notify and inspect methods skip any field that is
     * still null, so a network receives lifecycle calls only once it has been assigned.
     */
    private static FeedAdNetwork feedNetwork;
    
    private static HybridAdNetwork hybridNetwork;
    
    private static BackupAdNetwork backupNetwork;
    
    private static DisabledBannerNetwork disabledBannerNetwork;
    
    private static BannerAdNetwork bannerNetwork;
    
    /**
     * getNextFallbackNetwork creates this network once, on first selection, and reuses it
     * afterwards; from then on notifyStart, notifyPause and notifyStop include it.
     */
    private static LeadBoltNetwork leadBoltNetwork;
    
    private static InterstitialAdNetwork interstitialNetwork;
    
    private static DisabledNativeNetwork disabledNativeNetwork;
    
    private static RewardedAdNetwork rewardedNetwork;
    
    private static DisabledOfferwallNetwork disabledOfferwallNetwork;
    
    private static VideoAdNetwork videoNetwork;
    
    private static DisabledVideoNetwork disabledVideoNetwork;
    
    private static DisabledInterstitialNetwork disabledInterstitialNetwork;
    
    private static VideoInterstitialAdNetwork videoInterstitialNetwork;
	
}
