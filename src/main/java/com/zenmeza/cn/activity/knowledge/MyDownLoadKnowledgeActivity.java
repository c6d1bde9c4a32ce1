/*
 * Lists every file under the download directory as a Knowledge entry and opens one in
 * NewFileViewerActivity when tapped. initViews calls loadLocalKnowledge, which has collectFiles
 * walk the directory tree into the files field and then wraps each file as a Knowledge of type
 * "1". An empty result shows tvError instead of the list.
 */
package com.zenmeza.cn.activity.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.adapter.KnowledgeAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDownLoadKnowledgeActivity extends BaseBindActivity {

    /**
     * Filled by collectFiles and read by loadLocalKnowledge; loadLocalKnowledge itself does not
     * clear it first.
     */
    List<File> files = new ArrayList<>();
    KnowledgeAdapter adapter;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.tv_error)
    TextView tvError;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_down_knowlegdge;
    }

    @Override
    public void initViews() {
        List<Knowledge> list = loadLocalKnowledge();
        // With no files, no adapter is set and only the error text is shown.
        if (list.size() > 0) {
            tvError.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            adapter = new KnowledgeAdapter(context, list);
            listview.setAdapter(adapter);
        } else {
            listview.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        }


        // The click listener is attached even when the list is empty and hidden.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the KnowledgeAdapter returning Knowledge objects for its
                // items.
                Knowledge bean = (Knowledge) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, NewFileViewerActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);

            }
        });

    }

    public List<Knowledge> loadLocalKnowledge() {
        List<Knowledge> list = new ArrayList<>();
        // listFiles returns null when the directory is missing or is not a directory, and
        // collectFiles treats null as nothing, so the list comes back empty.
        File appDir = new File(FileUtils2.downloadDir);
        collectFiles(appDir.listFiles());
        for (int i = 0; i < files.size(); i++) {
            Knowledge knowledge = new Knowledge();
            knowledge.setFileName(files.get(i).getName());
            // The length in bytes is stored as a string, matching the filesize form set for search
            // results.
            knowledge.setFilesize(files.get(i).length() + "");
            knowledge.setFilepath(files.get(i).getAbsolutePath());
            // Type "1" marks each entry as a file, the same value parseResults uses for files in
            // KnowledgeSearchActivity.
            knowledge.setKnowledgeType("1");
            list.add(knowledge);
        }
        return list;
    }


    // Recursively gathers all regular files below the given entries
    private void collectFiles(File[] files) {
        // A null array, as listFiles gives for a directory that cannot be read, adds nothing.
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    this.files.add(f);
                } else if (f.isDirectory()) {
                    collectFiles(f.listFiles());
                }
            }
        }
    }

}
