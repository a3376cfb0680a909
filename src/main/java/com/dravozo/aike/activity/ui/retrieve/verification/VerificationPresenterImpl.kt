/*
 * Drives the phone-number verification screen: it sets the initial view state, shows an
 * image-captcha dialog before an SMS code is requested, runs a 60-second resend countdown, and
 * sends the entered code to the server for checking. The presenter registers itself with its view
 * when it is built, and every later UI change goes back through that view. The countdown's
 * Disposable is handed to the view, which owns stopping it. A successful server check moves on to
 * the next page with the returned token, and every other outcome is reported by toast.
 */
package com.dravozo.aike.activity.ui.retrieve.verification

import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.dravozo.aike.AKApplication
import com.dravozo.aike.entity.RandomValidate
import com.dravozo.aike.entity.RequestUCRandomValidate
import com.dravozo.aike.network.BaseResult
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.widget.PicVerificationDialog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VerificationPresenterImpl(mView: VerificationContract.View):VerificationContract.Presenter{

    /**
     * The view this presenter drives; all UI updates below go through it.
     */
    var mView:VerificationContract.View

    init {
        this.mView = mView
        // Registering during construction lets the view call the presenter as soon as this object
        // exists.
        this.mView.setPresenter(this)
    }

    override fun configurationView() {
        mView.setNextClickable(false)
        mView.setGetCodeText("获取验证码")
    }

    override fun getImgCode(phoneNumber: String, fragmentManager: FragmentManager) {
        //第一步：显示进度条
        mView.showProgressDialog(true)
        //第二步：弹出图形验证码，获取验证码成功以后开始计时
        val dialog = PicVerificationDialog()
        dialog.show(fragmentManager,"msg")
        // When the dialog reports that the code was requested, the progress indicator is hidden
        // and the resend countdown starts.
        dialog.checkCode(phoneNumber) { b ->  run {
            mView.showProgressDialog(false)
            countDownSchedule()
        } }
        // Cancelling must also hide the progress indicator shown at the start, or it would stay on
        // screen.
        dialog.setCancelClick {
            dialog.dismiss()
            mView.showProgressDialog(false)
        }

    }

    private fun countDownSchedule(){
        // Emits t = 0 to 59, the first at once and then one per second, and completes after the
        // 60th tick.
        val disposable = Observable.intervalRange(0,60,0,1,TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {t: Long ->  run {
                                // The remaining seconds are 60 - t, so the label reads 60 at t = 0
                                // and 1 at t = 59.
                                mView.setGetCodeText("没收到？${60 - t}秒后重新获取")
                                mView.setGetCodeClickable(false)
                            }},
                            {
                                // On a timer error, the button is re-enabled so the user can still
                                // ask for a new code.
                                mView.setGetCodeClickable(true)
                            },
                            {
                                mView.setGetCodeClickable(true)
                                mView.setGetCodeText("重新获取验证码")
                            }
                    )
        // The view keeps the subscription so it can cancel the ticks.
        mView.setDisposable(disposable)
    }

    override fun verificationCode(phoneNumber: String, code: String) {
        NetWorkUtil.getInstance().initRetrofitUC().randomValidate(RequestUCRandomValidate(phoneNumber,code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResult<RandomValidate>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: BaseResult<RandomValidate>) {
                        // Only a non-null code equal to 0 counts as success.
                        if (result.code != null && result.code == 0){
                            if (result.data != null) {
                                // The server token and the phone number are passed on to the next
                                // step.
                                mView.nextPage(result.data!!.token,phoneNumber)
                            } else {
                                // A success reply without data is treated as a failed check.
                                Toast.makeText(AKApplication.getInstance(), "验证码验证错误，请稍后再试", Toast.LENGTH_LONG).show()
                            }
                        }else{
                            // A failure reply without a message shows nothing.
                            if (result.message != null){
                                Toast.makeText(AKApplication.getInstance(), result.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Network or parsing errors all get the same generic message.
                        Toast.makeText(AKApplication.getInstance(), "验证码验证错误，请稍后再试", Toast.LENGTH_LONG).show()
                    }

                })

    }
}
