/* Stand-in for the IM SDK's tribe service (not served): tribes of the logged-in account. */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

public interface IYWTribeService {
    /** The tribe if this account is a member, else null. */
    YWTribe getTribe(long tribeId);

    /** onSuccess(List&lt;YWTribe&gt;). */
    void getAllTribesFromServer(IWxCallback callback);

    /** onSuccess(YWTribe). */
    void getTribeFromServer(IWxCallback callback, long tribeId);

    /** onSuccess(List&lt;YWTribeMember&gt;). */
    void getMembersFromServer(IWxCallback callback, long tribeId);

    void joinTribe(IWxCallback callback, long tribeId);

    void exitFromTribe(IWxCallback callback, long tribeId);

    void expelMember(IWxCallback callback, long tribeId, String userId);

    /** A null name or notice leaves it unchanged. */
    void modifyTribeInfo(IWxCallback callback, long tribeId, String tribeName, String tribeNotice);

    void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

    void unblockTribe(YWTribe tribe, IWxCallback callback);

    void addTribeListener(IYWTribeChangeListener listener);

    void removeTribeListener(IYWTribeChangeListener listener);
}
