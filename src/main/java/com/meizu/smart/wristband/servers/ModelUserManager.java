/*
 * Wraps account, profile and aim requests to NetWorkApi1 as Observables: each method builds a
 * request object, sends it and maps any reply string to true, so failures reach the caller only
 * through onError. Passwords go through PwdCrypto.encrypt before they are sent. The aim commits
 * and loginForData then chain into ModelSettingManager.uploadSettings, so pending device settings
 * are pushed once the main request succeeds. commitUserInfo stores the user locally both before
 * the request and after it succeeds.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.newwork.NetWorkApi1;
import com.meizu.smart.wristband.models.newwork.request.CheckIndentify;
import com.meizu.smart.wristband.models.newwork.request.CommitAim;
import com.meizu.smart.wristband.models.newwork.request.CommitUserInfo;
import com.meizu.smart.wristband.models.newwork.request.Login;
import com.meizu.smart.wristband.models.newwork.request.Register;
import com.meizu.smart.wristband.models.newwork.request.RequestIndentify;
import com.meizu.smart.wristband.models.newwork.request.RetrievePwd;
import com.meizu.smart.wristband.utils.PwdCrypto;

import java.sql.SQLException;

import rx.Observable;
import rx.functions.Func1;

public class ModelUserManager {

    /**
     * The caller picks gtype; the pin field is always filled with the same fixed value.
     */
    public static Observable<Boolean> requestIdentifyCard(Context context, String username, int gtype) {
        RequestIndentify requestIndentify = new RequestIndentify();
        requestIndentify.setUsername(username);
        requestIndentify.setGtype(gtype);
        requestIndentify.setPin("PIN_PLACEHOLDER");
        return NetWorkApi1.requestIdentifyCard(context, requestIndentify).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    public static Observable<Boolean> checkIdentifyCard(Context context, String username, String indentify, int gtype) {
        CheckIndentify checkIndentify = new CheckIndentify();
        checkIndentify.setUsername(username);
        checkIndentify.setPin(indentify);
        checkIndentify.setGtype(gtype);
        return NetWorkApi1.checkIdentifyCard(context, checkIndentify).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    /**
     * If encryption throws, the exception is only logged and the request is still sent, with no
     * password set by this method; gtype is fixed to 4.
     */
    public static Observable<Boolean> modifyPassword(Context context, String username, String password) {
        Register register = new Register();
        register.setUsername(username);
        try {
            register.setPasswd(PwdCrypto.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        register.setEmail(null);
        register.setGtype(4);
        return NetWorkApi1.modifyPassword(context, register).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    public static Observable<Boolean> register(Context context, String username, String password) {
        Register register = new Register();
        register.setUsername(username);
        try {
            register.setPasswd(PwdCrypto.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        register.setEmail(null);

        return NetWorkApi1.register(context, register).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    /**
     * Differs from register only by the pin and the fixed gtype 3.
     */
    public static Observable<Boolean> registerWithPin(Context context, String username, String password, String pin) {
        Register register = new Register();
        register.setUsername(username);
        register.setPin(pin);
        register.setGtype(3);
        try {
            register.setPasswd(PwdCrypto.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        register.setEmail(null);
        return NetWorkApi1.register(context, register).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    public static Observable<Boolean> retrievePassword(Context context, String username, String password, String pin) {
        RetrievePwd retrievePwd = new RetrievePwd();
        retrievePwd.setUsername(username);
        retrievePwd.setNewPasswrod(PwdCrypto.encrypt(password));
        retrievePwd.setPin(pin);
        return NetWorkApi1.retrievePassword(context, retrievePwd).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        });
    }

    /**
     * Sends the avatar and the full detail fields.
     */
    public static Observable<Boolean> commitUserInfo(Context context, User user) {
        return commitUserInfo(context, user, true, true);
    }

    /**
     * The sex code must parse as an integer or parseInt throws before anything is stored.
     * commitDetail controls birthday, height and weight; the nickname is always set. intValue
     * drops any fraction of the height.
     */
    public static Observable<Boolean> commitUserInfo(final Context context, final User user, boolean changedAvatar, boolean commitDetail) {
        CommitUserInfo info = new CommitUserInfo();
        info.setSexCode(Integer.parseInt(user.getSex().getCode()));
        info.setUsername(user.getId());
        info.setAddress(user.getAddress());
        if (commitDetail) {
            info.setBirthday(user.getBirthday());
            info.setHeight(user.getHeight().intValue());
            info.setWeight(user.getWeight());
            info.setNickname(user.getNickname());
        }
        info.setNickname(user.getNickname());
        if (changedAvatar) {
            info.setPortraitUrl(user.getPortrait());
        }

        // Storing first keeps the edit even if the request fails; a SQLException returns an error
        // Observable and no request is sent.
        UserInfoServer infoServer = null;
        try {
            infoServer = new UserInfoServer(context);
            infoServer.storeInfo(user);
        } catch (SQLException e) {
            e.printStackTrace();
            return Observable.error(e);
        }

        final UserInfoServer finalInfoServer = infoServer;
        // Only after the server accepts is the user marked non-empty and synced and stored again.
        return NetWorkApi1.commitUserInfo(context, info).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                user.setIsEmpty(false);
                user.setSync(true);
                finalInfoServer.storeInfo(user);
                return true;
            }
        });
    }


    /**
     * The sleep aim is saved locally only after the server accepts it; unlike the other aim
     * methods, no settings upload follows.
     */
    public static Observable<Boolean> commitSleepAim(final Context context, String username, String sleepAim) {
        CommitAim commitAim = new CommitAim();
        commitAim.setSleepAim(sleepAim);
        commitAim.setUsername(username);
        return NetWorkApi1.commitAim(context, commitAim).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                DBUserApi.setOtherInfo(context, Other.Type.sleepAim, sleepAim);
                return true;
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return Observable.just(aBoolean);
            }
        });
    }

    /**
     * After the aim is saved, uploadSettings runs and its result replaces this method's own true.
     */
    public static Observable<Boolean> commitSportAim(final Context context, String username, String sportAim) {
        CommitAim commitAim = new CommitAim();
        commitAim.setSportAim(sportAim);
        commitAim.setUsername(username);
        return NetWorkApi1.commitAim(context, commitAim).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                DBUserApi.setOtherInfo(context, Other.Type.sportAim, sportAim);
                return true;
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return ModelSettingManager.uploadSettings(context);
            }
        });
    }

    /**
     * Sends both aims and follows the same steps as commitAim.
     */
    public static Observable<Boolean> commitSleepAim(final Context context, String username, String sportAim, String sleepAim) {
        CommitAim commitAim = new CommitAim();
        commitAim.setSportAim(sportAim);
        commitAim.setUsername(username);
        commitAim.setSleepAim(sleepAim);
        return NetWorkApi1.commitAim(context, commitAim).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                DBUserApi.setOtherInfo(context, Other.Type.sportAim, sportAim);
                DBUserApi.setOtherInfo(context, Other.Type.sleepAim, sleepAim);
                return true;
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return ModelSettingManager.uploadSettings(context);
            }
        });
    }

    public static Observable<Boolean> commitAim(final Context context, String username, String sportAim, String sleepAim) {
        CommitAim commitAim = new CommitAim();
        commitAim.setSportAim(sportAim);
        commitAim.setUsername(username);
        commitAim.setSleepAim(sleepAim);
        return NetWorkApi1.commitAim(context, commitAim).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                DBUserApi.setOtherInfo(context, Other.Type.sportAim, sportAim);
                DBUserApi.setOtherInfo(context, Other.Type.sleepAim, sleepAim);
                return true;
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return ModelSettingManager.uploadSettings(context);
            }
        });
    }

    /**
     * The password on the passed Login is replaced in place by its encrypted form, so it must hold
     * the plain password on each call. If encryption throws, no login is tried and just(true) is
     * returned. Otherwise login, loading the bound devices with the same Login, and uploadSettings
     * run in order, and a failure in one step stops the later ones.
     */
    public static Observable<Boolean> loginForData(final Context context, final Login login) {

        try {
            login.setPasswd(PwdCrypto.encrypt(login.getPasswd()));
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.just(true);
        }

        return NetWorkApi1.login1(context, login).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return true;
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return NetWorkApi1.loadBindDevices(context, login);
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                return ModelSettingManager.uploadSettings(context);
            }
        });
    }
}
