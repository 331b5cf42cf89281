/*
 * Process-wide event bus on RxJava subjects, where each register call gets its own PublishSubject
 * stored in a per-key list and post delivers a value to every subject under that key. Posting
 * without a key uses the value's class name as key, so receivers must register under that same
 * name string.
 */
package com.rennemex.dianshua.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {
    private static final String TAG = "RxBus";

    private static volatile RxBus _instance;

    public static RxBus getInstance() {
        if (_instance == null) {
            synchronized (RxBus.class) {
                if (_instance == null) {
                    _instance = new RxBus();
                }
            }
        }
        return _instance;
    }

    private RxBus() {
        super();
    }

    private ConcurrentHashMap<Object, List<Subject>> subjectMapper = new ConcurrentHashMap<>();

    /**
     * @param key       Event Identify;
     * @param className Event Type
     * @param <T>       return Data Type
     * @return Observable
     */
    @SuppressWarnings({"unchecked"})
    public <T> Observable<T> register(@NonNull Object key, @NonNull Class<T> className) {
        // putIfAbsent keeps the first list when two threads register the same new key at once, and
        // the losing thread adopts the existing list.
        List<Subject> subjectList = subjectMapper.get(key);
        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            List<Subject> existing = subjectMapper.putIfAbsent(key, subjectList);
            if (existing != null) {
                subjectList = existing;
            }
        }

        Subject<T, T> subject;
        // A PublishSubject passes on only values posted after subscription; nothing posted earlier
        // is replayed.
        subjectList.add(subject = PublishSubject.create());
        return subject;
    }

    public void unregister(@NonNull Object key, @NonNull Observable observable) {
        List<Subject> subjects = subjectMapper.get(key);
        if (null != subjects) {
            // Removes the subject that register returned, and the key is dropped once its list is
            // empty.
            subjects.remove(observable);
            if (subjects.isEmpty()) {
                subjectMapper.remove(key);
            }
        }
    }

    public void post(@NonNull Object content) {
        post(content.getClass().getName(), content);
    }


    public void post(@NonNull Object key, @NonNull Object content) {
        List<Subject> subjects = subjectMapper.get(key);
        if (subjects != null && !subjects.isEmpty()) {
            for (Subject s : subjects) {
                s.onNext(content);
            }
        }
    }
}
