/*
 * Moves wristband data between device sync results, the local database, a remote service and
 * Google Fit, exposing each step as an RxJava Observable. Download methods fetch history or
 * settings over the network and write them into the database or the device settings, with history
 * progress reported as integer codes through a BehaviorSubject observed on the main thread. Upload
 * methods read unsynced rows, build a request object, post it, and mark those rows synced once the
 * post emits; uploadLocalData merges three uploads and ANDs their Boolean results. Several methods
 * subscribe internally and return a separate stream, so the caller sees reported codes rather than
 * the work's own completion.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.models.bluetooth.BleTools.MonitorData;
import com.meizu.smart.wristband.models.database.entity.BaseSleepState;
import com.meizu.smart.wristband.models.database.entity.BaseSleepStateCode;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.Sport;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.HeartRateServer;
import com.meizu.smart.wristband.models.database.servers.LocationServer;
import com.meizu.smart.wristband.models.database.servers.SleepServer;
import com.meizu.smart.wristband.models.database.servers.SportServer;
import com.meizu.smart.wristband.models.googlefit.Googlefit;
import com.meizu.smart.wristband.models.newwork.NetWorkApi1;
import com.meizu.smart.wristband.models.newwork.request.CommitAutoSleep;
import com.meizu.smart.wristband.models.newwork.request.CommitHeartRate;
import com.meizu.smart.wristband.models.newwork.request.CommitRealSport;
import com.meizu.smart.wristband.models.newwork.request.CommitSportData;
import com.meizu.smart.wristband.models.newwork.request.Common;
import com.meizu.smart.wristband.models.newwork.request.LoadBizDataReq;
import com.meizu.smart.wristband.utils.TimeUtil2;

import dolphin.tools.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Holds only static methods; none of them reads or writes instance state.
 */
public class ModelDataManager {
  public ModelDataManager() {
  }

  /**
   * The request covers startDate to endDate, each formatted in UTC with timeFormat9. The chain is
   * subscribed inside this method, so the download starts on the call itself, not when the caller
   * subscribes. The returned subject first gets a network-state code (5, 6 or 7), then 8 or 9
   * after saving. It is only ever given onNext values, so it never completes, and an error in the
   * chain goes to SubscriberErrorCatch without reaching it.
   */
  public static Observable<Integer> downloadAllHistory(final Context context, final User user, Date startDate, Date endDate) {
    LoadBizDataReq request = new LoadBizDataReq();
    request.setUsername(user.getId());
    request.setStartDate(TimeUtil2.getUtcString(SystemContant.timeFormat9, startDate));
    request.setEndDate(TimeUtil2.getUtcString(SystemContant.timeFormat9, endDate));
    final BehaviorSubject<Integer> progress = BehaviorSubject.create();
    NetWorkApi1.loadBizData(context, request).map(new Func1<NetData<LoadBizAns>, LoadBizAns>() {
      public LoadBizAns call(NetData<LoadBizAns> response) {
        int netState = response.getNetState();
        int state;
        // netState 1 gives 6, 2 gives 7, and any other value, for example 0, gives 5.
        if(netState == 1) {
          state = 6;
        } else if(netState == 2) {
          state = 7;
        } else {
          state = 5;
        }

        // Pushed before the body is passed on, so the state code always precedes the save result.
        progress.onNext(Integer.valueOf(state));
        return response.getObject();
      }
    }).concatMap(new Func1<LoadBizAns, Observable<Integer>>() {
      public Observable<Integer> call(final LoadBizAns history) {
        // 8 or 9 is pushed once the database writes are done.
        return Observable.fromCallable(new Callable<Integer>() {
          public Integer call() throws Exception {
            boolean saved = false;
            // mstep is parsed as a JSON array whose elements carry starttime, endtime, step and
            // state; each is inserted with the user's height and weight and a trailing 2.
            if(history.getMstep() != null && history.getMstep().length() > 0) {
              JSONArray steps = new JSONArray(history.getMstep());

              for(int i = 0; i < steps.length(); ++i) {
                JSONObject step = steps.optJSONObject(i);
                List<Sport> sports = DBSportApi.insert(context, TimeUtil2.getUTC9(step.optString("starttime")), TimeUtil2.getUTC9(step.optString("endtime")), step.optString("step"), step.optString("state"), user.getHeight(), user.getWeight(), 2);

                // saved turns true as soon as any single insert returns at least one Sport.
                if(sports.size() > 0) {
                  saved = true;
                }
              }
            }

            if(history.getTimesport() != null && history.getTimesport().length() > 0) {
              JSONArray realSports = new JSONArray(history.getTimesport());

              for(int i = 0; i < realSports.length(); ++i) {
                JSONObject realSport = realSports.optJSONObject(i);
                JSONArray locations = realSport.optJSONArray("location");
                List<HeartRate> heartRates = new ArrayList<>();
                JSONArray heartRateArray = realSport.optJSONArray("heartrates");
                if(heartRateArray != null) {
                  // Walks the array from last to first, so heartRates holds the readings in the
                  // reverse of their JSON order.
                  for(int j = heartRateArray.length() - 1; j >= 0; --j) {
                    HeartRate heartRate = new HeartRate();
                    heartRate.setTime(TimeUtil2.getUTC9(heartRateArray.optJSONObject(j).optString("gt")));
                    // optString gives an empty string for a missing gv, and Integer.valueOf then
                    // throws NumberFormatException, which ends the callable so neither 8 nor 9 is
                    // pushed.
                    heartRate.setValue(Integer.valueOf(heartRateArray.optJSONObject(j).optString("gv")));
                    heartRates.add(heartRate);
                  }
                }

                // A session is stored only when it has at least one location and
                // isValidRaiSportData accepts its first and last location times and location
                // count, so a session with heart rates but no locations is dropped.
                if(locations != null && locations.length() != 0) {
                  String firstTime = locations.optJSONObject(0).optString("time");
                  String lastTime = locations.optJSONObject(locations.length() - 1).optString("time");

                  if(DBSportApi.isValidRaiSportData(context, user, firstTime, lastTime, locations.length())) {
                    DBSportApi.insertRealSport(context, user, TimeUtil2.getUTC9(realSport.optString("startTime")), TimeUtil2.getUTC9(realSport.optString("endTime")), realSport.optString("calorie"), realSport.optString("distance"), realSport.optString("pace"), realSport.optString("speed"), realSport.optString("step"), locations, heartRates, 2);
                    saved = true;
                  }
                }
              }
            }
            // 8 if at least one step or real-sport record was stored, 9 otherwise, which includes
            // both mstep and timesport being null or empty.
            return saved ? 8 : 9;
          }
        }).subscribeOn(Schedulers.io());
      }
    }).doOnNext(progress::onNext).subscribe(new SubscriberErrorCatch());
    // Because BehaviorSubject replays its latest value, a caller that subscribes after the network
    // reply still sees the most recent code.
    return progress.observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Fetches the watch settings and applies them through MultiBtManagerMz in an internal
   * subscription, while returning true at once whatever the network call later does.
   */
  public static Observable<Boolean> downloadSetting(final Context context, User user) {
    Common common = new Common();
    common.setUsername(user.getId());
    NetWorkApi1.downloadSetting(context, common).map(new Func1<NetData<Watch>, Watch>() {
      public Watch call(NetData<Watch> response) {
        return response.getObject();
      }
    }).concatMap(new Func1<Watch, Observable<Boolean>>() {
      public Observable<Boolean> call(Watch watch) {
        // A pinflag of "0" turns the smart alert off and skips the language. Any other value,
        // including null, turns it on and applies a non-empty language.
        if("0".equals(watch.getPinflag())) {
          MultiBtManagerMz.setSmartAlert(context, false);
        } else {
          MultiBtManagerMz.setSmartAlert(context, true);
          if(watch.getLanguage() != null && watch.getLanguage().length() > 0) {
            MultiBtManagerMz.setLanguage(context, Integer.parseInt(watch.getLanguage()));
          }
        }
        if(watch.getHearbeatcircle() != null && watch.getHearbeatcircle().length() > 0) {
          // The trimmed value is parsed as a byte and multiplied by 60, so "5" gives 300. Text
          // that is not a number, or a value above 127, makes Byte.parseByte throw, and that error
          // goes to SubscriberErrorCatch.
          MultiBtManagerMz.setHeartTime(context, Byte.parseByte(watch.getHearbeatcircle().trim()) * 60);
        }
        return Observable.just(Boolean.valueOf(true));
      }
    }).subscribe(new SubscriberErrorCatch());
    return Observable.just(Boolean.valueOf(true));
  }

  /**
   * Nothing is written until the caller subscribes. The insert then runs on the main thread, with
   * a trailing 1 where the history download passes 2.
   */
  public static Observable<Boolean> saveRunSport(final Context context, final User user, final SportReal real, final ArrayList<HeartRate> heartRates, final List<Location1> locations) {
    return Observable.fromCallable(new Callable<Boolean>() {
      public Boolean call() {
        return Boolean.valueOf(DBSportApi.insertRealSport(context, user, real.getStartTime(), real.getEndTime(), real.getCalorie(), real.getDistance(), real.getPace(), real.getSpeed(), real.getStepCount(), locations, heartRates, 1));
      }
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Work runs on the io scheduler in an internal subscription. The returned subject gets 3 only
   * after the loop has handled every record, so an empty list yields 3 at once and a thrown
   * exception yields no code.
   */
  public static Observable<Integer> saveSyncData(final Context context, final User user, final List<MonitorData> monitorData) {
    LogUtil.i("begin to save data...");
    final BehaviorSubject<Integer> progress = BehaviorSubject.create();
    Observable.create(new Observable.OnSubscribe<Integer>() {
      public void call(Subscriber<? super Integer> subscriber) {
        for(MonitorData data : monitorData) {
          DBSportApi.saveData(context, data.getDateTime(), data.getStep(), data.getSteptype(), user, 0);
          // Every record saves its step data, and sleep data is saved only for records whose sleep
          // state is non-null.
          if(data.getSleepState() != null) {
            DBSleepApi.saveData(context, data.getDateTime(), data.getSteptype(), data.getSleepState(), user);
          }
        }
        progress.onNext(Integer.valueOf(3));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).subscribe(new SubscriberErrorCatch());
    return progress.observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * The database reads happen when this method is called, not on subscription. Any SQLException
   * from them gives a single false. With no unsynced sleep states and no unsynced heart rates, it
   * returns true without a network call.
   */
  public static Observable<Boolean> uploadAutoSleepData(Context context, User user) {
    try {
      final SleepServer sleepServer = new SleepServer(context);
      HeartRateServer heartRateServer = new HeartRateServer(context);
      final List unsyncSleepState = sleepServer.getUnsyncSleepState(user);
      List unSyncHeartRate = heartRateServer.getUnSyncHeartRate(user);
      // If either list has rows the sleep request is posted, even when unsyncSleepState is empty
      // and its originalState list stays empty.
      if(unsyncSleepState.size() == 0 && unSyncHeartRate.size() == 0) {
        LogUtil.i("没有新的睡眠数据");
        return Observable.just(Boolean.valueOf(true));
      } else {
        CommitAutoSleep sleep = new CommitAutoSleep();
        sleep.setUsername(user.getId());
        sleep.setBind(new ArrayList());
        CommitAutoSleep.Record record = new CommitAutoSleep.Record();
        record.setHeartRates(new ArrayList());
        record.setActs(new ArrayList());
        record.setOriginalState(new ArrayList());
        // Each sleep state becomes one OriginalState with start and end times in UTC using
        // timeFormat7, and its state codes converted to strings in order.
        for(int i=0;i<unsyncSleepState.size();i++) {
          BaseSleepState state = (BaseSleepState)unsyncSleepState.get(i);
          List<String> stateCodes = new ArrayList<>();
          for(BaseSleepStateCode code : state.getStateCode()){
            stateCodes.add(code.getValue().toString());
          }
          CommitAutoSleep.OriginalState originalState = new CommitAutoSleep.OriginalState();
          record.getOriginalState().add(originalState);
          originalState.setStartTime(TimeUtil2.getUtcString(SystemContant.timeFormat7, state.getStartTime()));
          originalState.setEndTime(TimeUtil2.getUtcString(SystemContant.timeFormat7, state.getEndTime()));
          originalState.setStateCode(stateCodes);
          originalState.setStateCyc(state.getStateCyc());
          originalState.setStateNum(state.getStateNum());
        }
        // The same unsynced heart rates go into this sleep record and are also sent separately
        // through uploadHeart in the merge below.
        for(int i=0;i<unSyncHeartRate.size();i++) {
          HeartRate heartRate = (HeartRate)unSyncHeartRate.get(i);
          CommitAutoSleep.HeartRate sleepHeartRate = new CommitAutoSleep.HeartRate();
          record.getHeartRates().add(sleepHeartRate);
          sleepHeartRate.setGv(heartRate.getValue());
          sleepHeartRate.setGt(TimeUtil2.getUtcString(SystemContant.timeFormat7, heartRate.getTime()));
        }
        sleep.setBaseSleep(record);
        // The merge runs the sleep post and uploadHeart together. The reduce yields true only if
        // every emitted Boolean is true, so a sleep result of true and a heart result of false
        // gives false. A network error in either source ends the whole stream with that error.
        return Observable.merge(NetWorkApi1.commitAutoSleepData(context, sleep).map(new Func1<Object, Object>() {
          public Object call(Object response) {
            return response;
          }
        }).concatMap(new Func1<Object, Observable<Boolean>>() {
          public Observable<Boolean> call(Object response) {
            // mark the uploaded sleep states as synced
            return Observable.fromCallable(new Callable<Boolean>() {
              public Boolean call() {
                boolean synced = true;

                // A failed row does not stop the loop: later states are still marked, and the
                // result becomes false.
                for(Iterator iterator = unsyncSleepState.iterator(); iterator.hasNext(); ) {
                  BaseSleepState state = (BaseSleepState)iterator.next();

                  try {
                    sleepServer.setBaseSleepSynced(state);
                  } catch (SQLException e) {
                    synced = false;
                    e.printStackTrace();
                  }
                }

                return Boolean.valueOf(synced);
              }
            });
          }
        }).observeOn(AndroidSchedulers.mainThread()), uploadHeart(context, user, unSyncHeartRate)).reduce(new Func2<Boolean, Boolean, Boolean>() {
          public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
            return Boolean.valueOf(aBoolean.booleanValue() && aBoolean2.booleanValue());
          }
        }).observeOn(AndroidSchedulers.mainThread());
      }
    } catch (SQLException e) {
      e.printStackTrace();
      return Observable.just(Boolean.valueOf(false));
    }
  }

  /**
   * The database read happens on the call. A SQLException gives false, and no Google Fit rows
   * gives true without touching the client.
   */
  public static Observable<Boolean> uploadGooglefitData(final Context context, final GoogleApiClient client, User user) {
    try {
      final SportServer server = new SportServer(context);
      final List googleFitSport = server.getGoogleFitSport(user);
      if(googleFitSport.size() == 0) {
        LogUtil.i("没有新的Google fit数据");
        return Observable.just(Boolean.valueOf(true));
      } else {
        // Distance is recomputed from step count and the user's height and truncated to int, then
        // calorie is computed from weight and that distance. These values are set on the objects
        // passed to writeStep.
        for(int i=0;i<googleFitSport.size();i++) {
          Sport sport = (Sport)googleFitSport.get(i);
          sport.setDistance(Integer.valueOf((int)DBSportApi.getDistanceByStep(sport.getStepCount().intValue(), user.getHeight())));
          sport.setCalorie(DBSportApi.getCalorie(user.getWeight().intValue(), sport.getDistance().intValue()));
        }

        // Starting from a single true defers writeStep until the returned stream is subscribed.
        return Observable.just(Boolean.valueOf(true)).concatMap(new Func1<Boolean, Observable<Boolean>>() {
          public Observable<Boolean> call(Boolean aBoolean) {
            return Googlefit.writeStep(context, client, googleFitSport);
          }
        }).doOnNext(new Action1<Object>() {
          // Logged for every result writeStep emits, false included.
          public void call(Object o) {
            LogUtil.i("google fit save ok");
          }
        }).doOnNext(new Action1<Boolean>() {
          // Marks the sports synced once writeStep wrote them all; after a failed write they are
          // written again next time. A SQLException here is only logged.
          public void call(Boolean result) {
            try {
              if (result) {
                server.setSportSynced(googleFitSport);
              }
            } catch (SQLException e) {
              e.printStackTrace();
            }

          }
        });
      }
    } catch (SQLException e) {
      e.printStackTrace();
      return Observable.just(Boolean.valueOf(false));
    }
  }

  /**
   * Posts all readings as a single day whose start and end times come from the first and last list
   * elements, formatted in UTC with timeFormat7a. An empty list gives true without a network call.
   * After the post emits, each reading is marked synced, and the result is false if any marking
   * threw.
   */
  @NonNull
  private static Observable<Boolean> uploadHeart(final Context context, final User user, final List<HeartRate> heartRates) {
    CommitHeartRate commitHeartRate = new CommitHeartRate();
    // The payload is filled only for a non-empty list. An empty list returns true below before the
    // unfilled request could be sent.
    if(heartRates.size() > 0) {
      commitHeartRate.setUsername(user.getId());
      commitHeartRate.setDayHeartrates(new ArrayList());
      commitHeartRate.getDayHeartrates().add(new CommitHeartRate.HeartRateDay());
      ((CommitHeartRate.HeartRateDay) commitHeartRate.getDayHeartrates().get(0)).setHeartrates(new ArrayList());
      HeartRate first = heartRates.get(0);
      HeartRate last = heartRates.get(-1 + heartRates.size());
      ((CommitHeartRate.HeartRateDay) commitHeartRate.getDayHeartrates().get(0)).setStartTime(TimeUtil2.getUtcString(SystemContant.timeFormat7a, first.getTime()));
      ((CommitHeartRate.HeartRateDay) commitHeartRate.getDayHeartrates().get(0)).setEndTime(TimeUtil2.getUtcString(SystemContant.timeFormat7a, last.getTime()));
      // Each reading adds one entry to the single day's heartrates list, with its value and its
      // time in timeFormat7a.
      for(int i=0;i<heartRates.size();i++) {
        HeartRate heartRate = (HeartRate)heartRates.get(i);
        CommitHeartRate.HeartRate commitRate = new CommitHeartRate.HeartRate();
        ((CommitHeartRate.HeartRateDay)commitHeartRate.getDayHeartrates().get(0)).getHeartrates().add(commitRate);
        commitRate.setGv(heartRate.getValue());
        commitRate.setGt(TimeUtil2.getUtcString(SystemContant.timeFormat7a, heartRate.getTime()));
      }
    }

    if(heartRates.size() == 0) {
      return Observable.just(Boolean.valueOf(true));
    }

    return NetWorkApi1.commitHeartRateData(context, commitHeartRate).map(new Func1<Object, Object>() {
      public Object call(Object response) {
        return response;
      }
    }).concatMap(new Func1<Object, Observable<Boolean>>() {
      public Observable<Boolean> call(Object response) {
        final HeartRateServer server = new HeartRateServer(context);
        return Observable.fromCallable(new Callable<Boolean>() {
          public Boolean call() {
            boolean synced = true;

            // A failed row does not stop the loop: later readings are still marked, and the result
            // becomes false.
            Iterator<HeartRate> iterator = heartRates.iterator();
            while(iterator.hasNext()) {
              HeartRate heartRate = iterator.next();

              try {
                server.setHeartRateSynced(heartRate);
              } catch (SQLException e) {
                synced = false;
                e.printStackTrace();
              }
            }

            return Boolean.valueOf(synced);
          }
        }).observeOn(AndroidSchedulers.mainThread());
      }
    });
  }

  /**
   * The three upload methods are called here, so their database reads run now while their network
   * posts wait for subscription. merge subscribes to all three together. The reduce yields true
   * only if every emitted Boolean is true, and an error from any source ends the stream.
   */
  public static Observable<Boolean> uploadLocalData(Context context, User user) {
        return Observable.merge( uploadSportData(context, user), uploadRealSport(context, user),uploadAutoSleepData(context, user)).reduce(new Func2<Boolean, Boolean, Boolean>() {
            public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                return Boolean.valueOf(aBoolean.booleanValue() && aBoolean2.booleanValue());
            }
        }).doOnNext(new Action1<Boolean>() {
            public void call(Boolean result) {
                LogUtil.i("uploadLocalData :" + result);
            }
        });
  }

  /**
   * Sends every unsynced real-sport session in one request with a single RTsportdata entry holding
   * one detail per session. Locations and heart rates are looked up by each session's start and
   * end time. Times use timeFormat9 in UTC. Any SQLException while reading gives false.
   */
  public static Observable<Boolean> uploadRealSport(Context context, User user) {
    try {
      final SportServer server = new SportServer(context);
      LocationServer locationServer = new LocationServer(context);
      HeartRateServer heartRateServer = new HeartRateServer(context);
      // The list is fetched without passing the user, but the request is still sent under
      // user.getId().
      final List realSportList = server.getUnSyncRealSport();
      CommitRealSport commitRealSport = new CommitRealSport();
      commitRealSport.setUsername(user.getId());
      commitRealSport.setRtsportdata(new ArrayList());
      commitRealSport.getRtsportdata().add(new CommitRealSport.RTsportdata());
      ((CommitRealSport.RTsportdata)commitRealSport.getRtsportdata().get(0)).detail = new ArrayList();
      for(int i = 0; i < realSportList.size(); ++i) {
        CommitRealSport.Detail detail = new CommitRealSport.Detail();
        detail.location = new ArrayList();
        detail.heartrates = new ArrayList();
        SportReal real = (SportReal)realSportList.get(i);
        detail.calorie = real.getCalorie();
        detail.distance = real.getDistance();
        detail.endTime = TimeUtil2.getUtcString(SystemContant.timeFormat9, real.getEndTime());
        detail.startTime = TimeUtil2.getUtcString(SystemContant.timeFormat9, real.getStartTime());
        detail.foreland = real.getFreqland();
        detail.freq = real.getFreq();
        detail.step = real.getStepCount();
        detail.pace = real.getPace();
        detail.speed = real.getSpeed();
        List<Location1> locations = locationServer.getLocations(real.getStartTime(), real.getEndTime());
        if(locations != null) {
          Iterator<Location1> locationIterator = locations.iterator();

          while(locationIterator.hasNext()) {
            Location1 location = locationIterator.next();
            CommitRealSport.Location commitLocation = new CommitRealSport.Location();
            // X is sent as longitude and Y as latitude. A null direction leaves direct at the
            // field's default value.
            commitLocation.longitude = location.getX().floatValue();
            commitLocation.latitude = location.getY().floatValue();
            if(location.getDirect() != null) {
              commitLocation.direct = location.getDirect().intValue();
            }

            commitLocation.speed = location.getSpeed().intValue();
            commitLocation.time = TimeUtil2.getUtcString(SystemContant.timeFormat9, location.getTime());
            detail.location.add(commitLocation);
          }
        }

        // Heart rates are looked up for this user within the session's time window. A null result
        // just leaves the detail's heartrates list empty.
        List<HeartRate> runHeartRate = heartRateServer.getRunHeartRate(user, real.getStartTime(), real.getEndTime());
        if(runHeartRate != null) {
          Iterator<HeartRate> heartRateIterator = runHeartRate.iterator();

          while(heartRateIterator.hasNext()) {
            HeartRate heartRate = heartRateIterator.next();
            CommitRealSport.HeartRate commitRate = new CommitRealSport.HeartRate();
            commitRate.gt = TimeUtil2.getUtcString(SystemContant.timeFormat9, heartRate.getTime());
            commitRate.gv = heartRate.getValue().toString();
            detail.heartrates.add(commitRate);
          }
        }

        ((CommitRealSport.RTsportdata)commitRealSport.getRtsportdata().get(0)).detail.add(detail);
      }

      // One detail is added per session, so an empty detail list means no unsynced sessions, and
      // the method returns true without a network call.
      if(((CommitRealSport.RTsportdata)commitRealSport.getRtsportdata().get(0)).detail.size() == 0) {
        LogUtil.i("无新专项运动数据");
        return Observable.just(Boolean.valueOf(true));
      }

      // Every session sent is marked synced once the post emits. A SQLException while marking is
      // only logged and the result is still true.
      return NetWorkApi1.commitRealSport(context, commitRealSport).map(new Func1<String, Boolean>() {
        public Boolean call(String response) {
          try {
            server.setRealSportSynced(realSportList);
          } catch (SQLException e) {
            e.printStackTrace();
          }

          return Boolean.valueOf(true);
        }
      });
    } catch (SQLException e) {
      e.printStackTrace();
      return Observable.just(Boolean.valueOf(false));
    }
  }

  /**
   * Unsynced step rows are read and the payload is built when the method is called. A SQLException
   * gives false, and no rows gives true without a network call. The post runs only on
   * subscription.
   */
  public static Observable<Boolean> uploadSportData(final Context context, final User user) {
    try {
      final SportServer server = new SportServer(context);
      final List unSyncSport = server.getUnSyncSport(user);
      if(unSyncSport.size() == 0) {
          LogUtil.i("没有新的运动数据");
          return Observable.just(Boolean.valueOf(true));
      }

      final CommitSportData data = new CommitSportData();
      data.setUsername(user.getId());
      data.setSportdata(new ArrayList());
      // All rows go into a single Day, one Detail each, with start and end times in UTC using
      // timeFormat9.
      CommitSportData.Day day = new CommitSportData.Day();
      data.getSportdata().add(day);
      day.setDetail(new ArrayList());
      for(int sn=0;sn<unSyncSport.size();sn++){
          Sport sport = (Sport)unSyncSport.get(sn);
          CommitSportData.Detail detail = new CommitSportData.Detail();
          day.getDetail().add(detail);
          detail.setStartTime(TimeUtil2.getUtcString(SystemContant.timeFormat9, sport.getStartTime()));
          detail.setEndTime(TimeUtil2.getUtcString(SystemContant.timeFormat9, sport.getEndTime()));
          // Distance and calorie are recomputed the same way as for Google Fit before they are
          // copied into the detail, so the sent values come from steps, height and weight.
          sport.setDistance(Integer.valueOf((int)DBSportApi.getDistanceByStep(sport.getStepCount().intValue(), user.getHeight())));
          sport.setCalorie(DBSportApi.getCalorie(user.getWeight().intValue(), sport.getDistance().intValue()));
          detail.setCalorie(sport.getCalorie());
          detail.setDistance(sport.getDistance());
          detail.setMode(sport.getMode());
          String livenCode;
          // The aerobics flag is sent as the string "1" when set and "0" otherwise.
          if(sport.getAerobics()) {
              livenCode = "1";
          } else {
              livenCode = "0";
          }
          detail.setLivenCode(livenCode);
          detail.setStep(sport.getStepCount());
          detail.setState(sport.getTypeCode());
      }
      // The seed value false is ignored; it only makes the commit wait until the returned stream
      // is subscribed.
      return Observable.just(Boolean.valueOf(false)).concatMap(new Func1<Boolean, Observable<Object>>() {
          public Observable<Object> call(Boolean aBoolean) {
            return NetWorkApi1.commitSportData(context, data);
          }
        }).map(new Func1<Object, Object>() {
          public Object call(Object response) {
            return response;
          }
        }).doOnNext(new Action1<Object>() {
          public void call(Object response) {
            try {
              // Marking happens after the post emits. A SQLException here is only logged, and the
              // stream still emits true.
              server.setSportSynced(unSyncSport);
            } catch (SQLException e) {
              e.printStackTrace();
            }
          }
        }).map(new Func1<Object, Boolean>() {
          public Boolean call(Object response) {
            return Boolean.valueOf(true);
          }
        });
    } catch (SQLException e) {
      e.printStackTrace();
      return Observable.just(Boolean.valueOf(false));
    }
  }
}
