/*
 * Holds up to fourteen ad network objects in static fields and forwards activity lifecycle calls
 * to each one that exists. It also advances a fallback index to pick another banner and load it
 * into a view found in a given layout. Every field is static, so all instances share one index,
 * one set of networks and one configuration: resetFallbackIndex on any instance affects
 * loadNextFallbackNetwork on all of them. The static block fixes the configuration at class load.
 * After that, the shown code changes only currentFallbackIndex and leadBoltNetwork.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements ActivityViewBinder {
   /**
    * Each network stays null until created, and the lifecycle methods skip null ones. In the shown
    * code only leadBoltNetwork is ever created, lazily, in loadNextFallbackNetwork.
    */
   private static AdNetworkOne adNetworkOne = null;
   private static AdNetworkTwo adNetworkTwo = null;
   private static AdNetworkThree adNetworkThree = null;
   private static AdNetworkFour adNetworkFour = null;
   private static AdNetworkFive adNetworkFive = null;
   private static LeadBoltNetwork leadBoltNetwork = null;
   private static AdNetworkSeven adNetworkSeven = null;
   private static AdNetworkEight adNetworkEight = null;
   private static AdNetworkNine adNetworkNine = null;
   private static AdNetworkTen adNetworkTen = null;
   private static AdNetworkEleven adNetworkEleven = null;
   private static AdNetworkTwelve adNetworkTwelve = null;
   private static AdNetworkThirteen adNetworkThirteen = null;
   private static AdNetworkFourteen adNetworkFourteen = null;
   /**
    * Position in the fallback order of the latest attempt. It starts at 0 as an int default, is
    * reset to 0 by resetFallbackIndex, and is advanced by one on each loadNextFallbackNetwork call
    * that has a non-null view.
    */
   private static int currentFallbackIndex;
   /**
    * Both flags are final and set false in the static block, so every branch guarded by
    * isDebugMode is decided at class load.
    */
   private static final boolean isDebugMode;
   private static final boolean isTestMode;
   /**
    * Each of these is set once in the static block: -1 for all except networkIndex6, which is 0.
    */
   private static int networkIndex1;
   private static int networkIndex2;
   private static int networkIndex3;
   private static int networkIndex4;
   private static int networkIndex5;
   private static int networkIndex6;
   private static int networkIndex7;
   private static int networkIndex8;
   private static int networkIndex9;
   private static int networkIndex10;
   private static int networkIndex11;
   private static int networkIndex12;
   private static int networkIndex13;
   private static int networkIndex14;
   private static int networkIndex15;
   private static int networkIndex16;
   private static int networkIndex17;
   private static int networkIndex18;
   private static int networkIndex19;
   private static int networkIndex20;
   private static int networkIndex21;
   private static int networkIndex22;
   private static int networkIndex23;
   private static int networkIndex24;
   private static int networkIndex25;
   private static int networkIndex26;
   private static int networkIndex27;
   private static int networkIndex28;
   private static boolean isFallbackActive;
   /**
    * Computed once: with isDebugMode false, Math.max(0, 9) gives 9, and it would also be 9 with
    * the flag set, since 1 is below 9.
    */
   private static final int maxFallbackIndex;

   static {
      isDebugMode = false;
      isTestMode = false;
      networkIndex1 = -1;
      networkIndex2 = -1;
      networkIndex3 = -1;
      networkIndex4 = -1;
      networkIndex5 = -1;
      networkIndex6 = 0;
      networkIndex7 = -1;
      networkIndex8 = -1;
      networkIndex9 = -1;
      networkIndex10 = -1;
      networkIndex11 = -1;
      networkIndex12 = -1;
      networkIndex13 = -1;
      networkIndex14 = -1;
      networkIndex15 = -1;
      networkIndex16 = -1;
      networkIndex17 = -1;
      networkIndex18 = -1;
      networkIndex19 = -1;
      networkIndex20 = -1;
      networkIndex21 = -1;
      networkIndex22 = -1;
      networkIndex23 = -1;
      networkIndex24 = -1;
      networkIndex25 = -1;
      networkIndex26 = -1;
      networkIndex27 = -1;
      networkIndex28 = -1;
      isFallbackActive = false;
      maxFallbackIndex = Math.max(isDebugMode ? 1 : 0, 9);
   }

   /**
    * Passes the activity to each existing network in field order, from adNetworkOne to
    * adNetworkFourteen with leadBoltNetwork sixth. Absent networks are skipped, so a call before
    * any network exists does nothing.
    */
   static void onActivityCreated(Activity activity) {
      if(adNetworkOne != null) {
         adNetworkOne.onActivityCreated(activity);
      }

      if(adNetworkTwo != null) {
         adNetworkTwo.onActivityCreated(activity);
      }

      if(adNetworkThree != null) {
         adNetworkThree.onActivityCreated(activity);
      }

      if(adNetworkFour != null) {
         adNetworkFour.onActivityCreated(activity);
      }

      if(adNetworkFive != null) {
         adNetworkFive.onActivityCreated(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onActivityCreated(activity);
      }

      if(adNetworkSeven != null) {
         adNetworkSeven.onActivityCreated(activity);
      }

      if(adNetworkEight != null) {
         adNetworkEight.onActivityCreated(activity);
      }

      if(adNetworkNine != null) {
         adNetworkNine.onActivityCreated(activity);
      }

      if(adNetworkTen != null) {
         adNetworkTen.onActivityCreated(activity);
      }

      if(adNetworkEleven != null) {
         adNetworkEleven.onActivityCreated(activity);
      }

      if(adNetworkTwelve != null) {
         adNetworkTwelve.onActivityCreated(activity);
      }

      if(adNetworkThirteen != null) {
         adNetworkThirteen.onActivityCreated(activity);
      }

      if(adNetworkFourteen != null) {
         adNetworkFourteen.onActivityCreated(activity);
      }

   }

   static void onActivityPaused() {
      if(adNetworkOne != null) {
         AdNetworkOne network = adNetworkOne;
      }

      if(adNetworkTwo != null) {
         AdNetworkTwo network = adNetworkTwo;
      }

      if(adNetworkThree != null) {
         AdNetworkThree network = adNetworkThree;
      }

      if(adNetworkFour != null) {
         AdNetworkFour network = adNetworkFour;
      }

      if(adNetworkFive != null) {
         AdNetworkFive network = adNetworkFive;
      }

      if(leadBoltNetwork != null) {
         LeadBoltNetwork network = leadBoltNetwork;
      }

      if(adNetworkSeven != null) {
         AdNetworkSeven network = adNetworkSeven;
      }

      if(adNetworkEight != null) {
         AdNetworkEight network = adNetworkEight;
      }

      if(adNetworkNine != null) {
         AdNetworkNine network = adNetworkNine;
      }

      if(adNetworkTen != null) {
         AdNetworkTen network = adNetworkTen;
      }

      if(adNetworkEleven != null) {
         AdNetworkEleven network = adNetworkEleven;
      }

      if(adNetworkTwelve != null) {
         AdNetworkTwelve network = adNetworkTwelve;
      }

      if(adNetworkThirteen != null) {
         AdNetworkThirteen network = adNetworkThirteen;
      }

      if(adNetworkFourteen != null) {
         AdNetworkFourteen network = adNetworkFourteen;
      }

   }

   /**
    * Uses the same order and null checks as onActivityCreated, forwarding onActivityStarted to
    * each existing network.
    */
   static void onActivityStarted(Activity activity) {
      if(adNetworkOne != null) {
         adNetworkOne.onActivityStarted(activity);
      }

      if(adNetworkTwo != null) {
         adNetworkTwo.onActivityStarted(activity);
      }

      if(adNetworkThree != null) {
         adNetworkThree.onActivityStarted(activity);
      }

      if(adNetworkFour != null) {
         adNetworkFour.onActivityStarted(activity);
      }

      if(adNetworkFive != null) {
         adNetworkFive.onActivityStarted(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onActivityStarted(activity);
      }

      if(adNetworkSeven != null) {
         adNetworkSeven.onActivityStarted(activity);
      }

      if(adNetworkEight != null) {
         adNetworkEight.onActivityStarted(activity);
      }

      if(adNetworkNine != null) {
         adNetworkNine.onActivityStarted(activity);
      }

      if(adNetworkTen != null) {
         adNetworkTen.onActivityStarted(activity);
      }

      if(adNetworkEleven != null) {
         adNetworkEleven.onActivityStarted(activity);
      }

      if(adNetworkTwelve != null) {
         adNetworkTwelve.onActivityStarted(activity);
      }

      if(adNetworkThirteen != null) {
         adNetworkThirteen.onActivityStarted(activity);
      }

      if(adNetworkFourteen != null) {
         adNetworkFourteen.onActivityStarted(activity);
      }

   }

   static void onActivityStopped() {
      if(adNetworkOne != null) {
         AdNetworkOne network = adNetworkOne;
      }

      if(adNetworkTwo != null) {
         AdNetworkTwo network = adNetworkTwo;
      }

      if(adNetworkThree != null) {
         AdNetworkThree network = adNetworkThree;
      }

      if(adNetworkFour != null) {
         AdNetworkFour network = adNetworkFour;
      }

      if(adNetworkFive != null) {
         AdNetworkFive network = adNetworkFive;
      }

      if(leadBoltNetwork != null) {
         LeadBoltNetwork network = leadBoltNetwork;
      }

      if(adNetworkSeven != null) {
         AdNetworkSeven network = adNetworkSeven;
      }

      if(adNetworkEight != null) {
         AdNetworkEight network = adNetworkEight;
      }

      if(adNetworkNine != null) {
         AdNetworkNine network = adNetworkNine;
      }

      if(adNetworkTen != null) {
         AdNetworkTen network = adNetworkTen;
      }

      if(adNetworkEleven != null) {
         AdNetworkEleven network = adNetworkEleven;
      }

      if(adNetworkTwelve != null) {
         AdNetworkTwelve network = adNetworkTwelve;
      }

      if(adNetworkThirteen != null) {
         AdNetworkThirteen network = adNetworkThirteen;
      }

      if(adNetworkFourteen != null) {
         AdNetworkFourteen network = adNetworkFourteen;
      }

   }

   /**
    * Uses the same order and null checks, forwarding onActivityResumed; with no network created,
    * the call does nothing.
    */
   static void onActivityResumed(Activity activity) {
      if(adNetworkOne != null) {
         adNetworkOne.onActivityResumed(activity);
      }

      if(adNetworkTwo != null) {
         adNetworkTwo.onActivityResumed(activity);
      }

      if(adNetworkThree != null) {
         adNetworkThree.onActivityResumed(activity);
      }

      if(adNetworkFour != null) {
         adNetworkFour.onActivityResumed(activity);
      }

      if(adNetworkFive != null) {
         adNetworkFive.onActivityResumed(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onActivityResumed(activity);
      }

      if(adNetworkSeven != null) {
         adNetworkSeven.onActivityResumed(activity);
      }

      if(adNetworkEight != null) {
         adNetworkEight.onActivityResumed(activity);
      }

      if(adNetworkNine != null) {
         adNetworkNine.onActivityResumed(activity);
      }

      if(adNetworkTen != null) {
         adNetworkTen.onActivityResumed(activity);
      }

      if(adNetworkEleven != null) {
         adNetworkEleven.onActivityResumed(activity);
      }

      if(adNetworkTwelve != null) {
         adNetworkTwelve.onActivityResumed(activity);
      }

      if(adNetworkThirteen != null) {
         adNetworkThirteen.onActivityResumed(activity);
      }

      if(adNetworkFourteen != null) {
         adNetworkFourteen.onActivityResumed(activity);
      }

   }

   static void onActivityDestroyed() {
   }

   /**
    * Puts the shared index back to 0, so the next loadNextFallbackNetwork search begins at 1.
    */
   @Override
   public final void resetFallbackIndex() {
      String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to" + " " + 0;
      currentFallbackIndex = 0;
   }

   /**
    * Does nothing when rootView is null, not even advancing the index. Otherwise it stores
    * currentFallbackIndex + 1 before searching, so each call moves the shared index by exactly one
    * whatever the search finds; from 0 it stores 1.
    */
   @Override
   public final void loadNextFallbackNetwork(Activity activity, View rootView) {
      if(rootView != null) {
         String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
         String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
         int index = currentFallbackIndex + 1;
         currentFallbackIndex = index;

         AdBannerBase adview;
         // Scans upward from the stored index and ends with adview null once the index passes
         // maxFallbackIndex: starting at 1, it checks 1 through 9 and leaves at 10. A network is
         // picked only when isDebugMode holds and the index equals -1. In that case the LeadBolt
         // object is created on first use and reused afterwards.
         while(true) {
            if(index > maxFallbackIndex) {
               adview = null;
               break;
            }

            if(isDebugMode && index == -1) {
               if(leadBoltNetwork == null) {
                  leadBoltNetwork = new LeadBoltNetwork();
               }

               adview = leadBoltNetwork;
               String choiceMessage = "chose LeadBolt, index: " + index;
               break;
            }

            ++index;
         }

         // Before loading, the chosen banner gets this manager as its fallbackListener and is
         // flagged as a fallback.
         if(adview != null) {
            adview.fallbackListener = this;
            adview.isFallback = true;
         }

         if(adview != null) {
            // The container is looked up by the banner's own view id inside rootView. If the
            // layout lacks it, nothing loads, though the index has already moved.
            View adContainer = rootView.findViewById(adview.getViewId());
            if(adContainer != null) {
               adview.load(activity, adContainer);
            }
         }
      }

   }
}
