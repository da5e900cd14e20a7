/*
 * Processes download commands that arrive as Messages with codes 1 to 16, running on the looper
 * passed to the constructor. It changes task state through DownloadCore's task manager, saves
 * tasks with DownloadDatabase, and queues starts through startDownload. Each change the UI should
 * see goes through enqueueNotify, which collects copies of tasks in pendingNotifies. It then
 * schedules one batched DownloadCore.notifyTasks call on a separate NotifyThread, at most once per
 * 800 ms window. The monitor of pendingNotifies guards the list and both scheduling fields,
 * because the handler thread writes them while the notify thread reads them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calnodor.R;
import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;
import com.calnodor.download.DownloadType;
import com.calnodor.mytube.activity.MyTubeApplication;
import com.calnodor.reciver.ConnectChangeReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载服务Handler
 **/
class DownloadHandler extends Handler{


	// 发送消息的队列
	private List<DownloadTask> pendingNotifies;
	// 发送消息
	private Runnable notifyRunnable;
	// 发送消息的Handler
	private Handler notifyHandler;
	// 标识是否已经通知发送消息
	private boolean notifyScheduled;
	// 最后一次通知发送时间
	private long lastNotifyNanos;

	private DownloadCore downloadCore;
	private Context context;


	/**
	 * handleMessage runs on the given looper, while notifications run on the NotifyThread started
	 * here. notifyRunnable is built first because enqueueNotify posts it.
	 */
	public DownloadHandler(Looper mainLooper, Context context, DownloadCore downloadCore) {
		super(mainLooper);
		this.context = context;
		this.downloadCore = downloadCore;

		pendingNotifies = new ArrayList<DownloadTask>();

		notifyRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the notify thread and clears notifyScheduled under the same lock, so the
				// next enqueueNotify schedules a new run. The batch goes to
				// DownloadCore.notifyTasks while the lock is held, so enqueueNotify on the handler
				// thread waits until that call returns.
				synchronized (pendingNotifies) {
					notifyScheduled = false;
					if (pendingNotifies.size() > 0) {
						Logger.log("qrs.down", "WHAT_NOTIFYS :" + pendingNotifies.size());
						DownloadCore.notifyTasks(pendingNotifies);
					}
				}
			}
		};

		// start() is overridden to create notifyHandler, so it runs here, before the constructor
		// returns and before any enqueueNotify can post.
		NotifyThread thread = new NotifyThread("notifyThread");
		thread.start();
	}

	@Override
	public void handleMessage(Message msg) {
		// 消息逻辑
		switch (msg.what) {
			case 1: // notify
				DownloadTask notify = (DownloadTask) msg.obj;
				if (null == notify) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}

				// Waiting, init, finished and failed states are always forwarded. Any other state
				// is forwarded only while the manager still queues the task id, so updates for a
				// deleted task are dropped.
				DownloadState state = notify.getState();
				if (state == DownloadState.STATE_WAITING
						|| state == DownloadState.STATE_INIT
						|| state == DownloadState.STATE_FINISH
						|| state == DownloadState.STATE_FAILED) {
					enqueueNotify(notify);
				} else {
					if (downloadCore.getTaskManager().isInQueue(notify.getTaskId())) {
						enqueueNotify(notify);
					} else {
						Logger.log("qrs.MulitDownloadService", "handleMessage task has deleted,donot notify.");
					}
				}
				break;
			case 2: // start
				DownloadTask task = (DownloadTask) msg.obj;
				if (null == task) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}

				// Start mode 1 saves the task paused without starting it, and mode 2 skips the
				// mobile size check. isFirstWaiting is true when the waiting index is -1 and is
				// passed on to prepareQueue.offer.
				int startMode = task.getStartMode();
				boolean isFirstWaiting = (task.getWaitingIndex() == -1);
				// A saved record with the same dir and name keeps its total size, is deleted and
				// notified, and the manager entry is reset to init with the delete-file child
				// state. The copy is sent out as init/redownload and then starts again from zero.
				DownloadTask bean_what_start = task.copy();
				DownloadTask dbBean = DownloadDatabase.findTask(context, bean_what_start.getSaveDir(), bean_what_start.getSaveName());
				if (dbBean != null) {
					bean_what_start.setTotalSize(dbBean.getTotalSize());
					DownloadDatabase.deleteTask(context, bean_what_start.getSaveDir(),bean_what_start.getSaveName());
					DownloadCore.notifyTask(dbBean);

					bean_what_start.setDownloadedSize(0L);
					bean_what_start.setUpdateTime(System.currentTimeMillis());

					// 删除旧的下载任务，重新下载
					downloadCore.getTaskManager().updateState(DownloadType.nomal, bean_what_start.getTaskId(), DownloadState.STATE_INIT, ChildState.CHILD_INIT_DELETE_FILE.id);

					bean_what_start.setState(DownloadState.STATE_INIT, ChildState.CHILD_INIT_REDOWNLOAD.id);
					enqueueNotify(bean_what_start);
				} else {
					bean_what_start.setDownloadedSize(0L);
					bean_what_start.setUpdateTime(System.currentTimeMillis());
				}

				// The setting counts 5 MiB units: a value of 4 gives 4 * 5 * 1024 * 1024 =
				// 20,971,520 bytes. The check applies only while the value is at most 120, which
				// is 629,145,600 bytes.
				int mobileSizeLimit = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.MOBILE_SIZE_LIMIT.key, SettingsStore.Prefs.MOBILE_SIZE_LIMIT.defaultValue.intValue());
				int mobileLimitBytes = mobileSizeLimit * 5 * 1024 * 1024;

				if (startMode == 1) {
					bean_what_start.setState(DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
					DownloadDatabase.saveTask(context, bean_what_start, false);
					enqueueNotify(bean_what_start);
				} else if (startMode != 2 && (ConnectChangeReceiver.getNetworkType() == ConnectivityManager.TYPE_MOBILE && mobileSizeLimit <= 120 && bean_what_start.getTotalSize() > mobileLimitBytes)) {
					bean_what_start.setState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
					DownloadDatabase.saveTask(context, bean_what_start, false);
					enqueueNotify(bean_what_start);
				} else {
					startDownload(downloadCore, bean_what_start, isFirstWaiting);
				}
				break;
			case 3: // waiting
				DownloadTask task_ss = (DownloadTask) msg.obj;
				if ( null == task_ss) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}
				int startMode_ss = task_ss.getStartMode();
				boolean isFirstWaiting_ss = (task_ss.getWaitingIndex() == -1);
				DownloadTask bean_ss = task_ss.copy();
				

				// A task the manager already queues is not added twice. The user only gets a toast
				// and nothing else changes.
				if (downloadCore.getTaskManager().isInQueue(bean_ss.getTaskId())) {
					//表明该文件已经在下载任务列表中
                    //下载队列中已存在，提示用户
                    ToastUtil.show(MyTubeApplication.getInstance().getString(R.string.already_in_the_download_list), true);
					break;
				}

				bean_ss.setState(DownloadState.STATE_WAITING);

				// With a saved record, a finished one only triggers the same toast; any other
				// record resumes at once, with no network check.
				DownloadTask dbBean_ss = DownloadDatabase.findTask(context, bean_ss.getSaveDir(),bean_ss.getSaveName());
				
				if (dbBean_ss != null) {
					if (dbBean_ss.getState() == DownloadState.STATE_FINISH) {
						ToastUtil.show(MyTubeApplication.getInstance().getString(R.string.already_in_the_download_list), true);
						break;
					}

					// Saved progress is reused only when the URL matches. The resume size is set
					// last, so it replaces the downloaded size set just before; for example,
					// downloaded 5,000 and resume size 4,096 resumes at 4,096.
					if(TextUtils.equals(dbBean_ss.getUrl(), bean_ss.getUrl())){
						bean_ss.setDownloadedSize(dbBean_ss.getDownloadedSize());
						bean_ss.setTotalSize(dbBean_ss.getTotalSize());
						bean_ss.setDownloadedSize(dbBean_ss.getResumeSize());
					} else {
						bean_ss.setDownloadedSize(0L);
					}
					startDownload(downloadCore, bean_ss, isFirstWaiting_ss);

				} else {
					bean_ss.setDownloadedSize(0L);

					int mobileSizeLimit_ss = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.MOBILE_SIZE_LIMIT.key, SettingsStore.Prefs.MOBILE_SIZE_LIMIT.defaultValue.intValue());
					int mobileLimitBytes_ss = mobileSizeLimit_ss * 5 * 1024 * 1024;

					//是否wifi
					int networkMode = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.NETWORK_MODE.key, SettingsStore.Prefs.NETWORK_MODE.defaultValue.intValue());

					// Mode 1 pauses without starting. In the next condition && binds tighter than
					// ||, so wifi-only mode on mobile pauses the task even with start mode 2; only
					// the size check is skipped by mode 2.
					if (startMode_ss == 1) {
						bean_ss.setState(DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
						DownloadDatabase.saveTask(context, bean_ss, false);
						enqueueNotify(bean_ss);
					} else if (startMode_ss != 2 && (ConnectChangeReceiver.getNetworkType() == ConnectivityManager.TYPE_MOBILE && mobileSizeLimit_ss <= 120 && bean_ss.getTotalSize() > mobileLimitBytes_ss)
							|| (ConnectChangeReceiver.getNetworkType() == ConnectivityManager.TYPE_MOBILE && networkMode == NetworkSettings.WIFI_ONLY)) {
						bean_ss.setState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
						DownloadDatabase.saveTask(context, bean_ss, false);
						enqueueNotify(bean_ss);
					} else {
						startDownload(downloadCore, bean_ss, isFirstWaiting_ss);
					}
				}
				break;

			case 4: // restart
				DownloadTask bean = (DownloadTask) msg.obj;
				if ( null == bean) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}
				// The manager state goes to init with the task's own child state. The file is
				// deleted only when ChildState.isChildState matches that child state with the
				// delete-file state.
				int childState = bean.getChildState();
				downloadCore.getTaskManager().updateState(DownloadType.nomal, bean.getTaskId(), DownloadState.STATE_INIT, childState);

				if (ChildState.isChildState(childState, ChildState.CHILD_INIT_DELETE_FILE)) {
					downloadCore.deleteTaskFile(bean);
				}
				enqueueNotify(bean);
				break;

			case 5: // pause
				final DownloadTask t = (DownloadTask)msg.obj;
				if (null == t) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}
				// The manager's entry is paused, then the message task t is saved with flag true
				// and sent to the UI.
				downloadCore.getTaskManager().updateState(DownloadType.nomal, t.getTaskId(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
				DownloadDatabase.saveTask(context, t, true);
				enqueueNotify(t);
				break;
			
			case 6: // pause all
				// Every normal-type task the manager returns is paused, saved and notified in
				// turn; a null or empty array does nothing.
				DownloadTask[] tasks = downloadCore.getTaskManager().getNormalTasks();
				if (tasks != null && tasks.length > 0) {
                    for(DownloadTask pauseTask : tasks) {
						downloadCore.getTaskManager().updateState(DownloadType.nomal, pauseTask.getTaskId(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
						DownloadDatabase.saveTask(context, pauseTask, true);
						enqueueNotify(pauseTask);
					}
				}
				break;
			case 7: // init blocking
				// Collects copies of tasks the manager neither has waiting nor running, then sorts
				// them by their saved records.
				List<DownloadTask> initBlockings = (List<DownloadTask>)msg.obj;
				if (initBlockings != null && initBlockings.size() > 0) {
					
					List<DownloadTask> addBlockingDownloadBeans = new ArrayList<DownloadTask>();
					List<DownloadTask> cloudDownloadBeans = new ArrayList<DownloadTask>();
					for(DownloadTask item : initBlockings) {
						if (downloadCore.getTaskManager().getWaitingTask(item.getTaskId()) != null
								|| downloadCore.getTaskManager().getRunningTask(item.getTaskId()) != null)
							continue;
						addBlockingDownloadBeans.add(item.copy());
					}
					
					// Any task with a saved record leaves the fresh list, and i-- keeps the index
					// on the element that moved into its place. For example, with [A, B] where A
					// has a record, i goes from 0 to -1 and back to 0, so B is checked next. Only
					// unfinished records of wifi type move, with their saved progress, into the
					// cloud list; other tasks with records are dropped.
					for (int i = 0; i < addBlockingDownloadBeans.size(); i++) {
						DownloadTask dbTask = DownloadDatabase.findTask(context, addBlockingDownloadBeans.get(i).getSaveDir(),addBlockingDownloadBeans.get(i).getSaveName());
						if (dbTask != null) {
							if (dbTask.getDownloadType() == DownloadType.wifi
									&& dbTask.getState() != DownloadState.STATE_FINISH) {
								addBlockingDownloadBeans.get(i).setDownloadedSize(dbTask.getDownloadedSize());
								addBlockingDownloadBeans.get(i).setTotalSize(dbTask.getTotalSize());
								cloudDownloadBeans.add(addBlockingDownloadBeans.get(i));
							}
								addBlockingDownloadBeans.remove(i--);
						}
					}
					
					// addBlockingTasks is called only when either list has an entry.
					if( addBlockingDownloadBeans.size() > 0
							|| cloudDownloadBeans.size() > 0){
						downloadCore.getTaskManager().addBlockingTasks(cloudDownloadBeans, addBlockingDownloadBeans);
					}

					// Saved records unknown to the manager are restored as waiting tasks when
					// their source package equals the hard-coded name. All others are deleted from
					// the database and notified.
					List<DownloadTask> dbBlockingBeans = DownloadDatabase.getAllTasks(context);
					if (dbBlockingBeans != null) {
						for (DownloadTask item : dbBlockingBeans) {
							if(!downloadCore.getTaskManager().hasTask(item.getTaskId())){
								if("com.ccc.videodownload".equalsIgnoreCase(item.getSourcePackage())){
                                    downloadCore.getTaskManager().addWaitingTask(item);
                                }else{
                                    // 数据库中有记录但不在任务列表中，删除该记录
                                    DownloadDatabase.deleteTask(context, item.getSaveDir(),item.getSaveName());
                                    DownloadCore.notifyTask(item);
                                }
							}
						}
					}
					
				}				

				// Blocking is switched on even when the message list was null or empty.
				downloadCore.getTaskManager().setBlocking(true);
				break;
			case 9: // resume blocking
				// Blocking is cleared before resumeBlocking runs.
				downloadCore.getTaskManager().setBlocking(false);
				downloadCore.getTaskManager().resumeBlocking();
				break;
			case 10: // resume to waiting queue
				// A null message still switches blocking back on.
				DownloadTask resumBean = (DownloadTask)msg.obj;
				if (resumBean != null) {
					DownloadTask resumBeanNew = resumBean.copy();
					downloadCore.getTaskManager().addWaitingTask(resumBeanNew);
				}
				downloadCore.getTaskManager().setBlocking(true);
				break;

			case 11: // init waiting
				// After the new maximum is set, startNext is called once per idle slot the manager
				// reports, for example three times when getIdleCount returns 3.
				int maxDown = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.MAX_DOWNLOAD_COUNT.key, SettingsStore.Prefs.MAX_DOWNLOAD_COUNT.defaultValue.intValue());
				downloadCore.getTaskManager().setMaxRunning(maxDown);
				int idleCount = downloadCore.getTaskManager().getIdleCount();
	            for (int i = 0; i < idleCount; i++) {
	                downloadCore.startNext();
	            }
				break;
			case 12: // waiting notify
				DownloadTask whatBean = (DownloadTask) msg.obj;
				if (whatBean == null) {
					Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
					break;
				}
				DownloadTask whatTask = whatBean.copy();
				// Only a task the manager does not queue is started, and it starts from its saved
				// record rather than the message copy. No record, or a finished one, means nothing
				// happens.
				if(!downloadCore.getTaskManager().isInQueue(whatTask.getTaskId())){
					DownloadTask dbBean_NOTIFY = DownloadDatabase.findTask(context, whatTask.getSaveDir(),whatTask.getSaveName());
					
					if (dbBean_NOTIFY == null || dbBean_NOTIFY.getState() == DownloadState.STATE_FINISH){
						break;
					}
					startDownload(downloadCore, dbBean_NOTIFY, false);
				}
				
				break;
			case 8:
				// The message object goes straight to the task manager, with no null check here.
				downloadCore.getTaskManager().updateTask((DownloadTask) msg.obj);
				break;
			case 13: // pause on sd card error
				// Only entries whose id is running in the manager are paused, and the manager's
				// running task, not the message entry, is saved and notified. Null entries are
				// skipped.
				DownloadTask[] tasksSd = (DownloadTask[]) msg.obj;
				if (tasksSd == null) {
					Logger.log("qrs.MulitDownloadService", "handleMessage beans is null,ignore msg");
					break;
				}
				for(int i = 0; i < tasksSd.length; i++){
					if(tasksSd[i] == null){
						continue;
					}
					DownloadTask dltask = downloadCore.getTaskManager().getRunningTask(tasksSd[i].getTaskId());
					if(dltask != null){
						downloadCore.getTaskManager().updateState(DownloadType.nomal, dltask.getTaskId(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
						DownloadDatabase.saveTask(context, dltask, true);
						enqueueNotify(dltask);
					}
				}
                break;

			case 14: // resume after sd card is back
				// Follows case 3 for each entry not already queued, but with no toast and no
				// start-mode checks, and always with isFirstWaiting false. Finished records are
				// skipped, and any other saved record resumes at once.
				DownloadTask[] sucTasks = (DownloadTask[]) msg.obj;
				if (sucTasks != null && sucTasks.length > 0) {
                    for(DownloadTask sucTask : sucTasks) {
						if(sucTask == null){
							continue;
						}
						if(!downloadCore.getTaskManager().isInQueue(sucTask.getTaskId())){
							sucTask = sucTask.copy();
							sucTask.setState(DownloadState.STATE_WAITING);
							DownloadTask dbBean_ReSuc = DownloadDatabase.findTask(context, sucTask.getSaveDir(),sucTask.getSaveName());
							
							if (dbBean_ReSuc != null) {
								if (dbBean_ReSuc.getState() == DownloadState.STATE_FINISH){
									continue;
								}
								
								if(TextUtils.equals(dbBean_ReSuc.getUrl(), sucTask.getUrl())){
									sucTask.setDownloadedSize(dbBean_ReSuc.getDownloadedSize());
									sucTask.setTotalSize(dbBean_ReSuc.getTotalSize());
									sucTask.setDownloadedSize(dbBean_ReSuc.getResumeSize());
								} else {
									sucTask.setDownloadedSize(0L);
								}
								startDownload(downloadCore, sucTask, false);
								
							} else {
								sucTask.setDownloadedSize(0L);
								
								int mobileSizeLimit_ReSuc = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.MOBILE_SIZE_LIMIT.key, SettingsStore.Prefs.MOBILE_SIZE_LIMIT.defaultValue.intValue());
								int mobileLimitBytes_ReSuc = mobileSizeLimit_ReSuc * 5 * 1024 * 1024;

								//是否wifi
								int networkMode_ReSuc = SettingsStore.getInt(context, "SETTING_PRE", SettingsStore.Prefs.NETWORK_MODE.key, SettingsStore.Prefs.NETWORK_MODE.defaultValue.intValue());
								
								// Both the size check and the wifi-only check apply here, with no
								// start-mode exception.
								if ((ConnectChangeReceiver.getNetworkType() == ConnectivityManager.TYPE_MOBILE && mobileSizeLimit_ReSuc <= 120 && sucTask.getTotalSize() > mobileLimitBytes_ReSuc)
										|| (ConnectChangeReceiver.getNetworkType() == ConnectivityManager.TYPE_MOBILE && networkMode_ReSuc == NetworkSettings.WIFI_ONLY)) {
									sucTask.setState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
									DownloadDatabase.saveTask(context, sucTask, false);
									 enqueueNotify(sucTask);
								} else {
									startDownload(downloadCore, sucTask, false);
								}
							}
						}
					}
                } else {
                    // An empty array also takes this log branch.
                    Logger.log("qrs.MulitDownloadService", "handleMessage bean is null,ignore msg");
                }
                
				break;
			case 15: // reset
				DownloadTask[] resetTasks = (DownloadTask[]) msg.obj;
				if (resetTasks == null) {
					break;
				}
				// A null entry ends the loop, so entries after it are not reset.
				for (int i = 0; i < resetTasks.length; i++){
					if(resetTasks[i] == null){
						break;
					}
					int childState_s = resetTasks[i].getChildState();
					downloadCore.getTaskManager().updateState(DownloadType.nomal, resetTasks[i].getTaskId(), DownloadState.STATE_INIT, childState_s);

					if (ChildState.isChildState(childState_s, ChildState.CHILD_INIT_DELETE_FILE)) {
						downloadCore.deleteTaskFile(resetTasks[i]);
					}
					// Unlike restart, reset also deletes the saved record, so a later start finds
					// no record and begins with a downloaded size of 0.
					DownloadDatabase.deleteTask(context, resetTasks[i].getSaveDir(), resetTasks[i].getSaveName());
					enqueueNotify(resetTasks[i]);
				}
				break;
			case 16: // completed, rename failed
				final DownloadTask download_bean = (DownloadTask) msg.obj;
				if(download_bean != null){
					// The task's own type, state and child state are copied into the manager, then
					// saved and notified. The finished notification is shown only for the finish
					// state.
					download_bean.setUpdateTime(System.currentTimeMillis());
					downloadCore.getTaskManager().updateState(download_bean.getDownloadType(), download_bean.getTaskId(), download_bean.getState(), download_bean.getChildState());
					DownloadDatabase.saveTask(context, download_bean, false);
					enqueueNotify(download_bean);
					if (download_bean.getState() == DownloadState.STATE_FINISH) {
						downloadCore.showFinishedNotification(download_bean);
					}
				}

				break;
			default:
				break;
			}
	}

	/**
	 * 通知发送到UI
	 **/
	private void enqueueNotify(DownloadTask... beans) {
		if (beans == null || beans.length <= 0)
			return;

		synchronized (pendingNotifies) {
			for (DownloadTask bean : beans) {
				if (bean != null) {
					// An entry equal under DownloadTask.equals is removed first, so each task
					// appears once and its latest copy sits at the end.
					if (pendingNotifies.contains(bean)) {
						pendingNotifies.remove(bean);
					}
					pendingNotifies.add(bean.copy());
				}
			}

			// Only the first call in a window posts notifyRunnable; later calls only update the
			// list. The delay is 800 ms minus the time since lastNotifyNanos: 300 ms elapsed gives
			// (800,000,000 - 300,000,000) / 1,000,000 = 500 ms. Past 800 ms the delay is negative,
			// which Handler treats as zero, so the run is posted at once.
			if (!notifyScheduled) {
				notifyScheduled = true;
				// 两次通知之间至少间隔800ms
				notifyHandler.postDelayed(notifyRunnable, (800000000L - (System.nanoTime() - lastNotifyNanos)) / 1000000);
				// The timestamp marks when a run is scheduled, not when it fires.
				lastNotifyNanos = System.nanoTime();
			}
		}
	}

	/**
	 * getLooper waits until the thread's looper is prepared, so notifyHandler is set by the time
	 * start returns.
	 */
	class NotifyThread extends HandlerThread {
		public NotifyThread(String name) {
			super(name);
		}

		@Override
		public synchronized void start(){
			super.start();
			notifyHandler = new Handler(getLooper()) {
			};
		}
	}

	/**
	 * 开始下载动作
	 **/
	public void startDownload(DownloadCore downloadCore,DownloadTask downloadBean, boolean isFirstWaiting) {
		// The task is saved before the offer, so the record exists even if the offer fails. The
		// failed state set below is only notified, not saved here.
		DownloadDatabase.saveTask(downloadCore.context, downloadBean, false);

		if (downloadCore.prepareQueue.offer(downloadBean, isFirstWaiting)) {
			enqueueNotify(downloadBean);
			// startNext runs only when prepareQueue.canStart allows it; otherwise the task stays
			// in the prepare queue.
			if (downloadCore.prepareQueue.canStart()) {
				downloadCore.startNext();
			}
		} else {
			downloadBean.setState(DownloadState.STATE_FAILED);
			enqueueNotify(downloadBean);
			Logger.log("qrs.DownloadCore",
					"onStartCommand:加入准备队列失败!");
		}
	}
}
