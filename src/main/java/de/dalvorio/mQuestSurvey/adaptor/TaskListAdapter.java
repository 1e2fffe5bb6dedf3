/*
 * Adapter for the start screen's task list. setTasks supplies the task array and a map of
 * questionnaire infos keyed by task id; each row then shows a status icon, the task name, a short
 * description and a start button. The description and the button state depend on whether that
 * task's info exists, whether its questionnaire is available, and the task status. Tapping start
 * hands the task to the hosting MQuestStart activity.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskListAdapter extends FontSizeAwareAdapter {
    private final Context context;
    private final IMQuestTaskBL taskBL;
    private final LayoutInflater inflater;

    /**
     * Both stay null until setTasks is called. The count methods handle null tasks, but any lookup
     * in projectInfos does not.
     */
    private IBTask[] tasks;
    private HashMap<String, QuestionnaireInfosTO> projectInfos;

    public TaskListAdapter(Context c, IMQuestTaskBL taskBL){
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.taskBL = taskBL;
    }

    /**
     * Replaces both references together and redraws the list. Callers should pass a map whose keys
     * are the task ids of the array.
     */
    public void setTasks(IBTask[] tasks, HashMap<String, QuestionnaireInfosTO> projectInfos){
        this.tasks = tasks;
        this.projectInfos = projectInfos;

        notifyDataSetChanged();
    }
    /**
     * Precondition: setTasks must have run, since projectInfos is dereferenced directly. An
     * unknown id returns null.
     */
    public QuestionnaireInfosTO getProjectInfo(final String taskId) {
        return projectInfos.get(taskId);
    }

    @Override
    public boolean isEmpty() {
        return this.tasks == null || this.tasks.length == 0;
    }

    @Override
    public int getCount() {
        return tasks != null ? tasks.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return tasks != null ? tasks[i] : null;
    }

    /**
     * The position is the id, so ids are not stable across setTasks calls that reorder the array.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Recycles convertView. A new row is inflated and gets a holder stored as its tag only when
     * there is no view to reuse. Every row is then refilled, because a recycled row still shows
     * the previous task.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View row = convertView;
        TaskViewHolder viewHolder;
        if (row == null) {
            row = inflater.inflate(R.layout.start_screen_task_list_item, null);
            TextView shortDescription = row.findViewById(R.id.start_screen_task_item_taskShortDescription);
            // Set once at inflation; changing startScreenTaskDescriptionLines later affects only
            // newly inflated rows.
            shortDescription.setMaxLines(MQuestConfiguration.startScreenTaskDescriptionLines);
            viewHolder =  new TaskViewHolder(row);
            row.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TaskViewHolder)row.getTag();
        }
        fillTaskViewHolder(viewHolder, i);
        // The superclass's getView also receives the filled row, but this method returns the row
        // itself and ignores that result.
        super.getView(i, row, parent);
        return row;
    }

    /**
     * Looks up the info by task id. A missing info, or one whose questionnaire is unavailable,
     * shows the "not available" text. Otherwise status 5 shows a sync hint, and any other status
     * shows the description parsed by ManagementController.
     */
    private void fillTaskViewHolder(TaskViewHolder viewHolder, final int position) {
        final IBTask task = this.tasks[position];

        int statusId = ResourceUtils.getImageResourceForTask(this.context, task);
        viewHolder.getTaskStatusImageView().setImageResource(statusId);

        viewHolder.getTaskNameTextView().setText(task.getName());

        QuestionnaireInfosTO questionnaireInfo = this.projectInfos.get(task.getId());
        String taskShortDescription = "";

        if(questionnaireInfo == null || !questionnaireInfo.isQuestionnaireIsAvailable()){

            taskShortDescription = I18NTexts.getI18NText("QUESTIONNAIRE_OF_TASK_NOT_AVAILABLE_ON_DEVICE");

        } else {
            // status 5: task is finished
            if(task.getStatus() == 5){
                taskShortDescription = getFinishedTaskShortDescription(questionnaireInfo);
            } else {
                ManagementController mController = ManagementController.getInstance(context);
                taskShortDescription = mController.getParsedShortDescription(task, questionnaireInfo);
            }
        }

        viewHolder.getTaskShortDescriptionTextView().setText(taskShortDescription);

        // A new listener is attached on every fill, so a recycled button always starts the task
        // currently shown. The cast requires the adapter's context to be an MQuestStart activity.
        viewHolder.getStartQuestioningButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MQuestStart startScreen = (MQuestStart)context;
                startScreen.startQuestioning(task, taskBL);
            }
        });

        // Both branches set the enabled flag and the image explicitly. A recycled button might be
        // disabled from an earlier row, so it must be reset here.
        if (questionnaireInfo == null || !taskBL.isTaskStartable(task, questionnaireInfo.isQuestionnaireIsAvailable())) {
            viewHolder.getStartQuestioningButton().setEnabled(false);
            viewHolder.getStartQuestioningButton().setImageResource(R.drawable.ic_cx_task_start_inactive);
        } else {
            viewHolder.getStartQuestioningButton().setImageResource(R.drawable.selector_start_questioning_from_task_list_button);
            viewHolder.getStartQuestioningButton().setEnabled(true);
        }
    }

    /**
     * Chooses between two texts by whether the task still has unsynchronized media responses.
     */
    private String getFinishedTaskShortDescription(QuestionnaireInfosTO projectInfo) {

        if(projectInfo.isHasUnsynchronizedMediaResponses()){
            return I18NTexts.getI18NText("FINISHED_TASK_SYNC_WITH_MEDIA_INFO_SHORT_DESCRIPTION");
        }
        else  {
            return I18NTexts.getI18NText("FINISHED_TASK_SYNC_INFO_SHORT_DESCRIPTION");
        }

    }

    /**
     * Returns an empty array before setTasks. Otherwise it returns ids in the same order as the
     * tasks array.
     */
    public String[] getTaskIds(){

        if(this.tasks == null) return new String[] {};

        List<String> ids = new ArrayList<>();
        for(IBTask task : this.tasks){
            ids.add(task.getId());
        }

        return ids.toArray(new String[]{});
    }

    /**
     * Finds each child view on its first request and caches it, so later fills of a recycled row
     * skip findViewById.
     */
    class TaskViewHolder{

        private View row;
        private ImageView taskStatusImageView;
        private TextView taskNameTextView;
        private TextView taskShortDescriptionTextView;
        private ImageButton startQuestioningButton;

        public TaskViewHolder(View row){
            this.row = row;
        }

        public View getRowView(){
            return row;
        }

        public ImageView getTaskStatusImageView(){
            if(taskStatusImageView == null){
                taskStatusImageView = row.findViewById(R.id.start_screen_task_item_taskStatus);
            }
            return taskStatusImageView;
        }

        public TextView getTaskNameTextView(){
            if(taskNameTextView == null){
                taskNameTextView = row.findViewById(R.id.start_screen_task_item_taskName);
            }
            return taskNameTextView;
        }

        public TextView getTaskShortDescriptionTextView(){
            if(taskShortDescriptionTextView == null){
                taskShortDescriptionTextView = row.findViewById(R.id.start_screen_task_item_taskShortDescription);
            }
            return taskShortDescriptionTextView;
        }

        public ImageButton getStartQuestioningButton(){
            if(startQuestioningButton == null){
                startQuestioningButton = row.findViewById(R.id.start_screen_task_item_startQuestioning);
            }
            return startQuestioningButton;
        }

    }

}
