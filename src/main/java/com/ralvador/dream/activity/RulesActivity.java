/*
 * Shows a read-only text page whose title and body are chosen by intent extras: a fixed payment
 * agreement, one of three fixed payment-rule texts, or HTML content passed in by the caller.
 * onCreate inflates the layout, then initView reads the extras, binds the views and fills them,
 * and only then initEvent wires the left layout as a back button. That order matters because
 * initEvent uses the llytLeft field, which initView assigns.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;

/**
 * Handles its own clicks, so one onClick serves every view registered with this listener.
 */
public class RulesActivity extends Activity implements View.OnClickListener{

	private LinearLayout llytLeft = null;
	private TextView tvTitle = null;
	private TextView tvContent = null;
	/**
	 * Copied from the "type", "mode" and "content" extras in initView; the empty initial values
	 * are replaced by whatever the intent carries.
	 */
	private String strType = "";
	private String strContent = "";
	private String strMode = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		initView();
		initEvent();
	}
	private void initEvent() {
		// Needs llytLeft to be set already, which is why onCreate calls initView first.
		llytLeft.setOnClickListener(this);
	}
	private void initView() {

		Intent intent = getIntent();
		strType = intent.getStringExtra("type");
		strMode = intent.getStringExtra("mode");
		strContent = intent.getStringExtra("content");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
		tvContent = (TextView) findViewById(R.id.tv_content);
		// The "type" extra picks the page: "payRules" shows the agreement, "rules" shows rules
		// chosen by mode, and any other value shows the "content" extra. equals is called on the
		// extra itself, so the caller has to supply "type".
		if(strType.equals("payRules")){//付款规则
			tvTitle.setText("梦客支付协议");
			tvContent.setText("                            梦客支付协议\n\n"+
							"    重要提示：为了保障您的权益，您在使用委托扣款服务前，必须仔细阅读并接" +
					"受本协议所有条款。一经选择同意接受或使用本协议下服务即视为对本协议条款的理解和接受。\n" +
					"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0为明确双方的权利和义务，规范双方行为，甲方(个人客户)、乙方(示例网络服务商" +
					")本着平等互利的原则，就委托扣款服务相关事宜达成《梦客委托扣款协议》(以下简称本协议)。\n" +
					"一、基本内容\n" +
					"（一）甲方因向收费客户购买商品或服务需向收费客户支付服务费，故甲方不可撤销乙方从甲方的支付宝或微信账户中扣取该服务费至收费客户名下的授权，该服务费的收取标准以收费客户公布的为准。\n" +
					"   （二）如无特别说明，本协议下的收费客户，是指为甲方提供商品或服务，并需向甲方收取服务费用，且在乙方注册支付宝或微信账户授权从甲方支付宝或微信账户主动扣费的企业客户。\n" +
					"二、甲乙双方均应遵守本协议以及《梦客服务协议》的规定，《梦客服务协议》的内容如与本协议相冲突的，以本协议为准。\n" +
					"三、双方的权利和义务\n" +
					"   （一）甲方须根据梦客支付平台提示和有关操作说明正确操作。因操作不当而造成的损失，乙方不承担任何责任。\n" +
					"   （二）乙方负责向甲方提供有关收费具体情况的查询方式，但不负责打印相关发票并转送甲方。\n" +
					"   （三）收费客户通过支付宝支付或微信快捷支付渠道，按照甲方应缴纳的业务费用金额提交主动收费电子交易指令。乙方收到收费客户提交的主动消费电子指令后，按该指令于当天扣划甲方支付宝、财付通或银行卡账户的账款，并将该款项记入收费客户账户中。乙方对于甲方与收费客户之间的费用金额纠纷不承担任何责任。\n" +
					"   （四）在扣费过程中，如出现差错，甲乙双方应密切配合查明原因。因甲方的过错造成的损失，由甲方承担责任；因乙方的过错造成的损失，由乙方承担责任；因双方的过错造成的损失，由双方按过错的程度承担相应的责任，双方过错程度相同的，由双方均摊责任。\n" +
					"（五）乙方可根据技术进步和业务发展的具体情况变更或修改委托扣款有关的服务项目及其规则和本协议条款。乙方在做出上述变更或修改之前将在梦客平台以公告告知，但不另行个别通知。甲方于乙方进行上述变更或修改后继续使用委托扣款服务的，则视为甲方已阅读、了解并同意接受该变更或修改，若甲方不同意，则甲方应主动立即停用本委托扣款服务。\n" +
							"（六）甲方不得违反国家法律、法规、规章及规范性文件，不得侵犯甲方知识产权等合法权益。\n" +
							"四、协议有效期限\n" +
							"   （一）本协议自甲方同意接受或使用本协议下服务后生效，至甲方注销服务时终止。\n" +
							"（二）甲方在本协议终止前向收费客户发出的所有收费指令仍为有效指令，由甲方承担责任。\n" +
							"五、违约责任\n" +
							"    如果一方违约，遵守协议的另一方有权通过双方商定的争议解决方式获得补偿。\n" +
							"六、不可抗力及免责事由\n" +
							"    因受不可抗力影响而不能履行或不能完全履行本协议的一方可以部分或全部免除履行其责任。 不可抗力是指不能预见、对其发生和后果不能避免且不能克服的事件。鉴于网络所具有之特殊性质，免责事由亦包括但不限于下列任何影响网络正常经营之情形：（1）黑客攻击、计算机病毒侵入或发作；（2）计算机系统遭到破坏、瘫痪或无法正常使用；（3）电信部门技术调整导致的重大影响；（4）因政府管制而造成的暂时性关闭等；（5）其它非甲方及其运营商造成的原因等。\n" +
							"七、争议解决和法律适用\n" +
							"    甲乙双方应以友好协商方式解决本协议履行过程中产生的争议，经协商无法解决争议时，应提请乙方住所地（即长春市）有管辖权的人民法院诉讼解决。本协议签订地为深圳市，本协议的解释、效力和执行等有关问题均适用中华人民共和国法律。\n" +
							"八、本协议未尽事宜应适用乙方制定的关于委托扣款服务的规定。\n"
			);
		}else if(strType.equals("rules")){//详细规则
			tvTitle.setText("详细规则");
			// The "mode" extra is read only in this branch: "1" gives the official-activity rules
			// and "2" gives the personal-activity rules.
			if(strMode.equals("1")){
				tvContent.setText("官方活动支付说明\n\n" +
						"1.支付金额不得少于一元。\n" +
						"2.积分不可以同现金一起使用，但积分使用不得低于20分（20积分等于1元）\n" +
						"3.每次只能最多使用积分数为60积分。\n" +
						"4.目前官方支付仅支持微信支付和支付宝支付方式。\n" +
						"5.官方筹集的金额，将在官方活动页面展示，全部筹集金额都作为活动经费，官方不会收取任何其他费用。\n" +
						"6.每支付一元钱，可以获得两积分。\n" +
						"7.每次支付所获得的积分数最高额为50积分。\n" +
						"8.如果发起小额筹备金活动，用户一次性支付全额达到筹备金目标，此活动将归属于该用户自己所有。\n" +
						"9.本支付规则的最终解释权归梦客官方所有。");
			}else if(strMode.equals("2")){
				tvContent.setText("个人活动支付说明\n\n" +
						"1.支付金额不得少于一元。\n" +
						"2.积分不可以同现金一起使用，但积分使用不得低于20分（20积分等于1元）\n" +
						"3.每次只能最多使用积分数为60积分。\n" +
						"4.目前官方支付仅支持微信支付和支付宝支付方式。\n" +
						"5.个人梦想支付前，请阅读用户个人梦想中，关于个人梦想的个人说明，谨慎支付。\n" +
						"6.每支付一元钱，可以获得两积分。\n" +
						"7.每次支付所获得的积分数最高额为50积分。\n" +
						"8.如果发起小额筹备金活动，用户可以一次性支付全额达到筹备目标。\n" +
						"9.本支付规则的最终解释权归梦客官方所有。");

			}else{
				// Any mode other than "1" or "2" falls through to the charity-activity rules, so
				// an unexpected mode still shows this text.
				tvContent.setText("公益活动支付说明\n\n" +
						"1.支付金额不得少于一元。\n" +
						"2.积分不可以同现金一起使用，但积分使用不得低于20分（20积分等于1元）\n" +
						"3.每次只能最多使用积分数为60积分。\n" +
						"4.目前官方支付仅支持微信支付和支付宝支付方式。\n" +
						"5.公益支付将支付用户和支付金额在公益活动栏中给出支付的明细。\n" +
						"6.每支付一元钱，可以获得两积分。\n" +
						"7.每次支付所获得的积分数最高额为50积分。\n" +
						"8.公益活动是一种无偿捐助。\n" +
						"9.公益捐助金额，都归于公益发起机构所有，梦客仅作为第三方平台募集捐款。\n" +
						"10.本支付规则的最终解释权归梦客官方所有。");

			}
		}else{//公益公示
			tvTitle.setText("梦想公益说明");
			// The caller's content is parsed as HTML, so markup inside it is shown as styled text
			// rather than as raw tags.
			tvContent.setText(Html.fromHtml(strContent));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Only llytLeft is registered in initEvent, so this case is the only click handled;
			// finish closes the page and returns to the caller.
			case R.id.llyt_left:
				finish();
				break;

		}
	}
}
