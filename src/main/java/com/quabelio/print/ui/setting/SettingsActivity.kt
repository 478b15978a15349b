/*
 * Hosts the settings screen, whose rows open a password dialog, a language picker, the About
 * screen and the store page. onStart calls initView, which inflates a fresh binding, reloads
 * stored login values through initData and wires the row listeners, so setup repeats each time the
 * screen becomes visible. A password typed in the dialog goes through checkPwd to UserInfoModel,
 * and the observer's result decides between opening PrintListActivity, a toast or error-code
 * handling. Choosing a language stores a locale code, recreates the activity and posts a
 * MessageEvent on the default EventBus.
 */
package com.quabelio.print.ui.setting

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText

import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity
import com.quabelio.print.base.base.BaseResp
import com.quabelio.print.base.base.execute
import com.quabelio.print.databinding.ActivitySettingsBinding
import com.quabelio.print.emums.ErrorEnum
import com.quabelio.print.event.MessageEvent
import com.quabelio.print.model.request.SendSmsRequest
import com.quabelio.print.model.service.UserInfoModel
import com.quabelio.print.utils.CheckErrorCodeUtils
import com.quabelio.print.utils.SharedPrefsUtil
import com.quabelio.print.utils.ToastUtil

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 *
 *     desc   : Settings 设置界面
 */

class SettingsActivity : BaseActivity() {

    /**
     * In checkPwd, its updateCheckPwd result is passed to execute together with the observer that
     * handles the reply.
     */
    var userInfoModel = UserInfoModel()

    private var binding: ActivitySettingsBinding? = null


    //密码校验协程
    private var coroutineContext: CoroutineContext? = null

    /**
     * Filled from shared preferences by initData on every initView call; they stay empty strings
     * until then.
     */
    private var token = ""
    private var isLogin = false   //判断用户是否登录
    private var usn = ""
    private var name = ""
    private var comment = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs the full setup on each start, so coming back from AboutActivity or the store
        // re-inflates the layout and re-reads preferences.
        initView()
    }

    override fun initView() {
        // Each call replaces the previous binding, so the listeners below are attached to the new
        // views.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        initData()
        binding!!.toolbar.setNavigationOnClickListener { finish() }

        binding!!.llPrintUpdate.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_1_text_edit, null)
            builder.setTitle(getString(R.string.string_set_password))
            builder.setView(view)
            val tvPwd = view.findViewById<EditText>(R.id.tv_pwd)
            // Null listeners here; the real positive handler is set once the dialog is shown,
            // because buttons exist only then.
            builder.setPositiveButton(getString(R.string.sure), null)
            builder.setNegativeButton(getString(R.string.str_cancel), null)
            val dialog = builder.create()

            //弹窗中不点取消不关闭
            dialog.setOnShowListener {
                val positiveButton = (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    // Reads the field at click time, so each press sends whatever is typed; an
                    // empty field is sent as an empty string.
                    checkPwd(tvPwd.text.toString())
                }
            }
            dialog.show()
        }

        binding!!.llLanguage.setOnClickListener {
            // The picker returns an index into this array, but setLanguage compares the selected
            // label rather than the index.
            val languages = arrayOf(
                this.getString(R.string.chinese),
                this.getString(R.string.english),
                this.getString(R.string.farsi),
                this.getString(R.string.russian),
                this.getString(R.string.Spanish),
                this.getString(R.string.Turkish),
            )

            AlertDialog.Builder(this)
                .setTitle(R.string.language_set)
                .setItems(languages
                ) { _, i ->
                    val selectLanguage = languages[i]
                    setLanguage(selectLanguage)
                }.create().show()
        }

        binding!!.llAbout.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        binding!!.llUpdate.setOnClickListener {
            // The market scheme asks a store app for this package's details page; NEW_TASK starts
            // it in its own task.
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

    }

    override fun initData() {
        token = SharedPrefsUtil.getValue(this, "TOKEN", "")
        usn = SharedPrefsUtil.getValue(this, "USN", "")
        name = SharedPrefsUtil.getValue(this, "NAME", "")
        comment = SharedPrefsUtil.getValue(this, "COMMENT", "")
        // A token that is only whitespace also counts as logged out.
        if (token.isNullOrBlank()){
            isLogin = false
        }else{
            isLogin = true
        }
    }

    override fun startLoading(isBg: Boolean) {
    }

    override fun stopLoading() {
    }

    private fun setLanguage(language: String) {
        // Compares the label with each localized resource string; English and any unmatched label
        // fall through to "en". Example: picking the Russian entry stores "ru".
        if (language == this.getString(R.string.chinese)) {
            SharedPrefsUtil.setLanguageLocal(this, "zh")
        } else if (language == this.getString(R.string.farsi)) {
            SharedPrefsUtil.setLanguageLocal(this, "fa")
        }else if (language == this.getString(R.string.russian)) {
            SharedPrefsUtil.setLanguageLocal(this, "ru")
        }else if (language == this.getString(R.string.Spanish)) {
            SharedPrefsUtil.setLanguageLocal(this, "es")
        }else if (language == this.getString(R.string.Turkish)) {
            SharedPrefsUtil.setLanguageLocal(this, "tr")
        } else {
            SharedPrefsUtil.setLanguageLocal(this, "en")
        }
        // recreate runs onStart and initView again; the event then carries the display label, not
        // the locale code.
        recreate()
        val messageEvent = MessageEvent()
        messageEvent.lanaguage = language
        EventBus.getDefault().post(messageEvent)
        return
    }



    /**
     * 校验密码 验证成功跳转
     */
    private fun checkPwd(pwd: String) {
        // The Job returned by launch is stored in coroutineContext, replacing any earlier one.
        coroutineContext = GlobalScope.launch(Dispatchers.Main) {
            val sendSmsRequest = SendSmsRequest()
            sendSmsRequest.pwd = pwd

            withContext(Dispatchers.IO) {
                // This launch is not a child of withContext, so withContext returns as soon as it
                // starts; the reply arrives only through the observer.
                GlobalScope.launch(Dispatchers.IO) {
                    userInfoModel.apply {
                        execute(
                            updateCheckPwd(sendSmsRequest),
                            object : Observer<BaseResp<Int>> {
                                override fun onSubscribe(d: Disposable) {}
                                override fun onNext(t: BaseResp<Int>) {
                                    // Success needs code 1000 and data exactly 10; code 1000 with
                                    // any other data shows the incorrect-password toast and leaves
                                    // the dialog open.
                                    if (t.code == 1000) {
                                        if (t.data == 10) {
                                            startActivity(Intent(this@SettingsActivity, PrintListActivity::class.java))
                                            finish()
                                        }else{
                                            ToastUtil.longToast(this@SettingsActivity, getString(R.string.toast_password_incorrect))
                                        }
                                    } else {
                                        // Other codes go to CheckErrorCodeUtils on the main
                                        // dispatcher; a null code is skipped.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            t.code?.let { it ->
                                                CheckErrorCodeUtils.checkCode(
                                                    this@SettingsActivity,
                                                    it
                                                )
                                            }
                                        }
                                    }
                                }
                                override fun onError(e: Throwable) {
                                    // Shows the throwable's message, then the generic E9999 text
                                    // from a main-dispatcher coroutine, so two toasts appear.
                                    ToastUtil.longToast(this@SettingsActivity, e.message)
                                    GlobalScope.launch(Dispatchers.Main) {
                                        ToastUtil.longToast(this@SettingsActivity, getString(ErrorEnum.E9999.key))
                                    }
                                }
                                override fun onComplete() {
                                }
                            })
                    }
                }
            }
        }
    }


}
