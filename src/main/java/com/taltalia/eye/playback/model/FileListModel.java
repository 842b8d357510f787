/*
 * Builds the two RxJava streams behind the playback file list. One re-registers given media paths
 * through MediaSaveUtil and reports whether every save succeeded. The other gathers media items
 * from two folder paths taken from RuntimeConfig, sorts them with FileItemComparator and numbers
 * them into sections by time. verifyFiles works on the io scheduler and delivers on the main
 * thread, while getFileList only sets the io scheduler, so its subscriber chooses where results
 * arrive. Each stream emits one value and then completes.
 */
package com.taltalia.eye.playback.model;

import com.taltalia.eye.App;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.common.device.FileItemComparator;
import com.taltalia.eye.playback.contract.FileModel;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.publico.util.FileUtil;
import com.taltalia.eye.publico.util.MediaSaveUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.velvelix.mvpart.base.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListModel extends BaseModel implements FileModel{
    @Override
    public Observable<Boolean> verifyFiles(List<String> paths) {
        // Every path is attempted even after a failure. One false save makes the result false, and
        // an empty list emits true.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean allSaved = true;
                for (int i=0;i<paths.size();i++) {
                    File file = new File(paths.get(i));
                    if (!MediaSaveUtil.saveMediaFile(App.getInstance(), file)) {
                        allSaved = false;
                    }
                }
                emitter.onNext(allSaved);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<FileItem>> getFileList() {
        return Observable.create(new ObservableOnSubscribe<List<FileItem>>(){
            @Override
            public void subscribe(ObservableEmitter<List<FileItem>> emitter)  throws Exception{
                // If neither folder exists, the list stays empty and is still emitted, so
                // subscribers get a value either way.
                List<FileItem> fileList = new ArrayList<>();
                String snapshotFolder = RuntimeConfig.getToken();
                String videoFolder = RuntimeConfig.getAccount();

                File snapshotFile = new File(snapshotFolder);
                File videoFile = new File(videoFolder);
                // Either folder existing is enough to pass both paths to collectMediaFiles.
                if (snapshotFile.exists() || videoFile.exists()) {
                    FileUtil.collectMediaFiles(snapshotFolder,fileList);
                    FileUtil.collectMediaFiles(videoFolder,fileList);

                    // Sorting must come before numbering, because section numbers are handed out
                    // in the order titles first appear.
                    Collections.sort(fileList, new FileItemComparator());

                    // items sharing the same time get the same section number
                    Map<String,Integer> titleMap = new HashMap<>();
                    // Example: sorted times A, A, B, A give sections 1, 1, 2, 1. The map makes a
                    // repeated title reuse its first number even when it is not adjacent.
                    int sectionIndex = 1;
                    for (FileItem item : fileList) {
                        String title = item.getTime();
                        int section;
                        if (!titleMap.containsKey(title)) {
                            item.setSection(sectionIndex);
                            titleMap.put(title, sectionIndex);
                            ++sectionIndex;
                        } else {
                            section = titleMap.get(title);
                            item.setSection(section);
                        }
                    }

                }
                emitter.onNext(fileList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

}
