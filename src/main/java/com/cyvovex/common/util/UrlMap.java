/*
 * Holds the relative request paths of the app's HTTP API as public static final String constants,
 * grouped by banner comments into shared, carrier and consignor parts. The class has no methods
 * and no state, and every value begins with /api/ followed by a role segment such as consignor,
 * carrier or platform. Because each constant is initialised with a string literal, Java treats it
 * as a compile-time constant and copies the text into every class that uses it, so changing a
 * value only takes effect once those classes are recompiled. Several constants hold identical
 * strings, and three contain a literal {id} segment.
 */
package com.cyvovex.common.util;

/**
 * url地址常量类
 */
public class UrlMap {
    /******************** common **********/
    public static final String VERSION_LATEST_consignor = "/api/consignor/v1/app-version/android";
    /**
     * Same shape as the consignor app-version path just above, but under the carrier role; both
     * end in a fixed android segment.
     */
    public static final String VERSION_LATEST_carrier = "/api/carrier/v1/app-version/android";
    /**
     * The consignor registration code path further down differs from this one only in its role
     * segment.
     */
    public static final String SMS_CODE_CARRIER = "/api/carrier/v1/validate-code/register";// 发送短信验证码
    public static final String VALIDATE_CODE_CARRIER = "/api/carrier/v1/validate-code/validate";// 校验验证码
    /**
     * Carrier registration is a single user-center path, while consignor registration is split
     * into separate enterprise and individual paths below.
     */
    public static final String CARRIER_REGISTER = "/api/carrier/v1/user-center/register";// 注册
    public static final String SMS_CODE_CONSIGNOR = "/api/consignor/v1/validate-code/register";// 货主发送短信验证码
    public static final String SMS_CODE_LOGIN_CONSIGNOR = "/api/consignor/v1/validate-code/authentication";// 货主发送登录短信验证码
    public static final String SMS_CODE_LOGIN_CARRIER = "/api/carrier/v1/validate-code/authentication";// 运输商发送登录短信验证码
    /**
     * The enterprise and individual consignor registration paths differ only in the segment before
     * register.
     */
    public static final String ENTERPRISE_REGISTER = "/api/consignor/v1/user-center/enterprise/register";// 注册
    public static final String INDIVIDUAL_REGISTER = "/api/consignor/v1/user-center/individual/register";// 注册
    public static final String VALIDATE_CODE_CONSIGNOR = "/api/consignor/v1/validate-code/validate";// 校验验证码
    /**
     * Account login and SMS-code login share the user-center/auth prefix and differ only in their
     * last segment; the carrier pair two lines down repeats this shape under the carrier role.
     */
    public static final String USER_LOGIN_CONSIGNOR = "/api/consignor/v1/user-center/auth/account";// 用户名登录
    public static final String SMS_LOGIN_CONSIGNOR = "/api/consignor/v1/user-center/auth/sms-code";// 短信登录
    public static final String USER_LOGIN_CARRIER = "/api/carrier/v1/user-center/auth/account";// 用户名登录
    public static final String SMS_LOGIN_CARRIER = "/api/carrier/v1/user-center/auth/sms-code";// 短信登录
    /**
     * The only path here under the platform role, and it repeats api after that segment, giving
     * /api/platform/api/v1/.
     */
    public static final String aliyun_upload = "/api/platform/api/v1/aliyun-upload";// 阿里云上传
    /**
     * Changing a mobile number uses two code paths, new-mobile and old-mobile, under
     * validate-code/change-mobile; the carrier role has the same pair at the end of this group.
     */
    public static final String SMS_CODE_consignor_new_mobile = "/api/consignor/v1/validate-code/change-mobile/new-mobile";//货主发送短信验证码修改新手机号码
    public static final String SMS_CODE_consignor_old_mobile = "/api/consignor/v1/validate-code/change-mobile/old-mobile";//货主发送短信验证码修改原手机号码
    /**
     * The password-change code path for consignors; the carrier one on the next line differs only
     * in its role segment.
     */
    public static final String SMS_CODE_consignor_change_password = "/api/consignor/v1/validate-code/change-password";//货主发送短信验证码修改登录密码
    public static final String SMS_CODE_CARRIER_change_password = "/api/carrier/v1/validate-code/change-password";//运输商发送短信验证码修改登录密码
    public static final String SMS_CODE_CARRIER_new_mobile = "/api/carrier/v1/validate-code/change-mobile/new-mobile";//运输商发送短信验证码修改新手机号码
    public static final String SMS_CODE_CARRIER_old_mobile = "/api/carrier/v1/validate-code/change-mobile/old-mobile";//运输商发送短信验证码修改原手机号码

    /******************** carrier **********/
    public static final String carrier_info = "/api/carrier/v1/user-center/carrier-info";// 运输商信息
    public static final String carrier_grade = "/api/carrier/v1/carrier-grade";// 等级
    public static final String carrier_url = "/api/carrier/v1/user-center/url";// 二维码
    /**
     * The path holds a literal {id} segment that nothing in this class fills in, so the stored
     * string is not a finished path until that segment is replaced.
     */
    public static final String delete_driver = "/api/carrier/v1/carrier-account-driver/{id}/delete-driver";// 删除司机
    /**
     * Like delete_driver, this path carries a literal {id} segment that must be replaced before
     * use.
     */
    public static final String delete_semitrailer = "/api/carrier/v1/carrier-account-semitrailer/{id}/delete-semitrailer";//删除挂车
    public static final String add_semitrailer = "/api/carrier/v1/carrier-account-semitrailer/add-semitrailer";//挂车增加到账号
    /**
     * Holds exactly the same string as semitrailers_info further down, so either name yields one
     * identical path.
     */
    public static final String arrier_account_semitrailer = "/api/carrier/v1/carrier-account-semitrailer";
    public static final String carrier_cash_invest = "/api/carrier/v1/wallet/invest";// 现金入账
    /**
     * Margin charge, surplus and refund share the carrier-margin prefix, and invest_in below uses
     * it as well.
     */
    public static final String carrier_margin_charge = "/api/carrier/v1/carrier-margin/charge";//充值保证金
    public static final String carrier_margin_surplus = "/api/carrier/v1/carrier-margin/surplus";//保证金剩余金额
    public static final String carrier_margin_refund = "/api/carrier/v1/carrier-margin/refund";//退还保证金
    public static final String carrier_bank_info = "/api/carrier/v1/wallet/invest/bank-info";//退款银行列表
    public static final String carrier_bank_unbind = "/api/carrier/v1/carrier-bank-account/unbind";//解绑银行卡
    public static final String carrier_bank_bind = "/api/carrier/v1/carrier-bank-account/bind";//绑定银行卡
    /**
     * Like consignor_bank_account, this path has no v1 segment, unlike its bank-card neighbours.
     */
    public static final String carrier_bank_account = "/api/carrier/carrier-bank-account";//银行卡列表
    public static final String cash_out = "/api/carrier/v1/wallet/cash-out";// 提现
    /**
     * The withdrawal, bank-card binding and margin-refund code paths all sit under validate-code;
     * the consignor group repeats only the first two.
     */
    public static final String validate_withdrawal = "/api/carrier/v1/validate-code/withdrawal";// 获取提现校验码
    public static final String validate_binding_bank_card = "/api/carrier/v1/validate-code/binding-bank-card";// 获取绑定校验码
    public static final String validate_refund_margin = "/api/carrier/v1/validate-code/refund-margin";// 获取退保证金校验码
    public static final String invest_in = "/api/carrier/v1/carrier-margin/invest";// 充值到账
    /**
     * ccarrier appears in the path itself as well as in the name, so renaming the constant leaves
     * the request path unchanged.
     */
    public static final String ccarrier_margins_list = "/api/carrier/v1/ccarrier-margins/list";//获取保证金的充值和退保证金的记录
    /**
     * Both journal paths nest a second v1 after wallet, giving wallet/v1/ in the middle of the
     * path.
     */
    public static final String carrier_journal_account = "/api/carrier/v1/wallet/v1/ccarrier-journal-account";//累计赚钱
    public static final String carrier_journal_invest = "/api/carrier/v1/wallet/v1/ccarrier-journal-invest";//累计提现
    public static final String wallet_surplus = "/api/carrier/v1/wallet/surplus";//钱包余额
    public static final String carrier_location = "/api/carrier/v1/orders/v1/carrier-location";//获取司机位置
    public static final String carrier_vehicle_type = "/api/carrier/v1/user-center/carrier-vehicle-type";//获取品牌车

    /**
     * Sits under its own carrier-vehicle-type-details segment and ends in type-page, rather than
     * extending the carrier_vehicle_type path above.
     */
    public static final String carrier_vehicle_type_details = "/api/carrier/v1/user-center/carrier-vehicle-type-details/type-page";//获取车型

    public static final String carrier_order_location = "/api/carrier/v1/orders/v1/carrier-order-location";//司机获取运输中订单位置信息
    public static final String revoke_pay = "/api/carrier/v1/orders/revoke-pay";//撤销后支付-运输商-API
    public static final String change_password = "/api/carrier/v1/user-center/change-password";//重置密码
    public static final String carrier_change_mobile = "/api/carrier/v1/user-center/carrier-change-mobile";//修改手机号码
    /**
     * assign_order, vie and vie_order all lie under orders/consignor even though they belong to
     * the carrier API.
     */
    public static final String assign_order = "/api/carrier/v1/orders/consignor/assign-order";//网络货运平台抢单大厅
    public static final String vie = "/api/carrier/v1/orders/consignor/vie";//网络货运平台抢单
    public static final String vie_order = "/api/carrier/v1/orders/consignor/vie-order";//网络货运平台抢单订单
    public static final String carrier_affiliated_enterprises = "/api/carrier/v1/user-center/affiliated-enterprises";//获取所属企业信息
    public static final String carrier_individual_owner = "/api/carrier/v1/user-center/individual-owner";//个体车主个人信息 获取
    public static final String carrier_enterprise_owner = "/api/carrier/v1/user-center/enterprise-owner";//    根据运输商NAME查找所属序列
    /**
     * This constant and carrier_account_driver on the next line hold the same path string, so they
     * can be used interchangeably.
     */
    public static final String carrier_driver_list = "/api/carrier/v1/carrier-account-driver";//司机列表
    public static final String carrier_account_driver = "/api/carrier/v1/carrier-account-driver";//账号下的司机
    /**
     * The same value is held by carrier_add_driver on the next line and by driver_list in the
     * consignor group, so all three resolve to one path.
     */
    public static final String carrier_driver = "/api/carrier/v1/user-center/driver";//注册司机
    public static final String carrier_add_driver = "/api/carrier/v1/user-center/driver";//注册司机【根据资质】
    public static final String carrier_add_driver_account = "/api/carrier/v1/carrier-account-driver/add-driver";//添加司机到账号
    /**
     * carrier_semitrailer and carrier_add_semitrailer hold the same path string.
     */
    public static final String carrier_semitrailer = "/api/carrier/v1/user-center/semitrailer";//注册挂车
    public static final String carrier_add_semitrailer = "/api/carrier/v1/user-center/semitrailer";//注册挂车【根据资质】
    public static final String semitrailers_list = "/api/carrier/v1/user-center/semitrailers";//挂车列表
    /**
     * Identical to arrier_account_semitrailer near the top of this group.
     */
    public static final String semitrailers_info = "/api/carrier/v1/carrier-account-semitrailer";//我的挂车列表
    public static final String register_supercargo = "/api/carrier/v1/user-center/supercargos";//注册随车人员
    public static final String carrier_order = "/api/carrier/v1/orders/order-centre/carrier-order";//订单列表
    /**
     * Listed among the carrier constants, but the path is under /api/consignor, as is
     * carrier_settle_account two lines down.
     */
    public static final String carrier_order_confirm = "/api/consignor/v1/orders/carrier-order/confirm";//货主确认签约
    public static final String carrier_order_statement = "/api/carrier/v1/orders/order-centre/carrier-order-statement";//运输商订单结算单
    public static final String carrier_settle_account = "/api/consignor/v1/orders/carrier-order/settle-account";//货主结算订单
    /**
     * The public message list is the bare messages path; private-message adds read and
     * count-unchecked sub-paths, and the consignor group repeats all four under its own role.
     */
    public static final String carrier_messages = "/api/carrier/v1/messages";//公告信息列表
    public static final String carrier_private_message = "/api/carrier/v1/messages/private-message";//私信信息列表
    public static final String carrier_private_message_read = "/api/carrier/v1/messages/private-message/read";//私有信息已读
    public static final String private_message_count = "/api/carrier/v1/messages/private-message/count-unchecked";//私有信息未读
    /**
     * accept, refuse and the loading steps that follow all share the carrier orders prefix and
     * differ only in their trailing segments.
     */
    public static final String accept = "/api/carrier/v1/orders/accept";//配载
    public static final String refuse = "/api/carrier/v1/orders/refuse";//拒绝
    /**
     * A sub-path of orders_load on the next line: orders/load/validate as against orders/load.
     */
    public static final String load_validate = "/api/carrier/v1/orders/load/validate";//零摸零校验
    public static final String orders_load = "/api/carrier/v1/orders/load";//确认装车
    public static final String orders_unload = "/api/carrier/v1/orders/unload";//确认卸货
    public static final String orders_reunload = "/api/carrier/v1/orders/reunload";//重新卸货
    public static final String orders_append = "/api/carrier/v1/orders/append";//追加运单
    /**
     * satisfaction and revoke each have a pre- twin on the line after them; the consignor group
     * has a matching revoke pair under carrier-order.
     */
    public static final String satisfaction = "/api/carrier/v1/orders/satisfaction";//满意
    public static final String pre_satisfaction = "/api/carrier/v1/orders/pre-satisfaction";//预满意
    public static final String revoke = "/api/carrier/v1/orders/revoke";//我要撤销
    public static final String pre_revoke = "/api/carrier/v1/orders/pre-revoke";//预撤销
    public static final String carrier_telephone_contact = "/api/carrier/v1/carrier-telephone-contact";//通讯录手机上传
    /**
     * Uses the singular supercargo segment, while delete_supercargos and carrier_supercargos_list
     * use the plural, and register_supercargo sits under user-center instead.
     */
    public static final String supercargo = "/api/carrier/v1/supercargo";//随车人员注册 单个
    /**
     * Carries a literal {id} segment that must be replaced before the path is used.
     */
    public static final String delete_supercargos = "/api/carrier/v1/supercargos/{id}";//随车人员删除 单个
    public static final String carrier_supercargos_list = "/api/carrier/v1/supercargos";//随车人员列表
    /**
     * Every update path here shares the carrier/update prefix and differs only in its last
     * segment; vehicle_info ends in carrier-info and transfer_info ends in transfer-permit-info.
     */
    public static final String enterprise_info = "/api/carrier/v1/carrier/update/enterprise-info";//企业司机信息
    public static final String individual_info = "/api/carrier/v1/carrier/update/individual-info";//个体车主司机信息
    public static final String driver_info = "/api/carrier/v1/carrier/update/driver-info";//个体司机可接单信息
    public static final String semitrailer_info = "/api/carrier/v1/carrier/update/semitrailer-info";//挂车可接单信息
    public static final String supercargo_info = "/api/carrier/v1/carrier/update/supercargo-info";//随车人员随车信息
    public static final String owner_info = "/api/carrier/v1/carrier/update/owner-info";//车主信息
    public static final String transfer_info = "/api/carrier/v1/carrier/update/transfer-permit-info";// 运输许可信息
    public static final String vehicle_info = "/api/carrier/v1/carrier/update/carrier-info";// 车辆运营信息
    public static final String update_content = "/api/carrier/v1/carrier/update/content";//更新个人信息
    public static final String CARRIER_CARGO_TYPE = "/api/carrier/v1/user-center/carrier-cargo-type";//运输商-货物可接单相关设置配置—货物类型


    /******************** consignor **********/
    public static final String PUBLISH_ORDER = "/api/consignor/v1/orders/publish";//货主发布订单-API
    /**
     * The consignor order actions publish, assign-carrier, revoke, push, stop-push, pay and
     * settle-account all sit directly under orders.
     */
    public static final String order_assign_carrier = "/api/consignor/v1/orders/assign-carrier";//货主指派承运人
    public static final String order_revoke = "/api/consignor/v1/orders/revoke";//货主撤销发布的订单
    public static final String order_push = "/api/consignor/v1/orders/push";//货主继续推送订单
    public static final String order_stop_push = "/api/consignor/v1/orders/stop-push";//货主停止推送订单
    public static final String order_pay = "/api/consignor/v1/orders/pay";//货主紧急支付短信（运费）
    /**
     * This path is orders/settle-account, whereas carrier_settle_account in the carrier group is
     * orders/carrier-order/settle-account.
     */
    public static final String settle_account = "/api/consignor/v1/orders/settle-account";//货主结算
    /**
     * order_list further down holds exactly the same path string as this constant.
     */
    public static final String order_info = "/api/consignor/v1/orders/order-centre/consignor-order";//货主获取订单详情
    public static final String update_load_info = "/api/consignor/v1/orders/update-load-info";//货主更改运单装货信息
    public static final String update_unload_info = "/api/consignor/v1/orders/update-unload-info";//货主更改运单卸货信息
    public static final String order_list = "/api/consignor/v1/orders/order-centre/consignor-order";//货主获取订单列表(0/1/2/3/4/5)
    public static final String consignor_to_do = "/api/consignor/v1/orders/order-centre/consignor-order/todo";//货主获取待处理订单统计
    public static final String consignor_order_statement = "/api/consignor/v1/orders/order-centre/consignor-order-statement";//货主-订单结算单
    /**
     * The loading-side contact paths all carry deliver in their last segment: common and latest
     * for reading, and remove, remark and add for editing.
     */
    public static final String common_deliver_contact = "/api/consignor/v1/orders/order-centre/common-deliver-contact";//货主获取装货常用地址簿列表
    public static final String latest_deliver_contact = "/api/consignor/v1/orders/order-centre/latest-deliver-contact";//货主获取最新的装货联系人信息
    public static final String contact_remove_deliver = "/api/consignor/v1/orders/order-centre/contact-remove-deliver";//货主删除装货联系人
    public static final String remark_deliver_contact = "/api/consignor/v1/orders/order-centre/contact-remark-deliver";//货主装货联系人备注
    public static final String contact_add_deliver = "/api/consignor/v1/orders/order-centre/contact-add-deliver";//货主增加装货联系人
    /**
     * On the unloading side the common and latest paths have no receiver word, while the remove,
     * remark and add paths end in receiver.
     */
    public static final String common_contact = "/api/consignor/v1/orders/order-centre/common-contact";//货主获取卸货常用地址簿列表
    public static final String latest_contact = "/api/consignor/v1/orders/order-centre/latest-contact";//货主获取最新的卸货联系人信息
    public static final String contact_remove_receiver = "/api/consignor/v1/orders/order-centre/contact-remove-receiver";//货主删除卸货联系人
    public static final String remark_contact = "/api/consignor/v1/orders/order-centre/contact-remark-receiver";//货主卸货联系人备注
    public static final String contact_add_receiver = "/api/consignor/v1/orders/order-centre/contact-add-receiver";//货主添加卸货联系人
    public static final String orders_appoint = "/api/consignor/v1/orders/appoint";//货主指定承运司机
    /**
     * Shares the carrier-order segment with carrier_order in the carrier group but sits under the
     * consignor role.
     */
    public static final String consignor_carrier_order = "/api/consignor/v1/orders/order-centre/carrier-order";//货主获取运单列表(0/1/2/3/4/5)
    public static final String search_carrier = "/api/consignor/v1/orders/carrier-order/search-carrier";
    public static final String consignor_change_password = "/api/consignor/v1/user-center/change-password";//货主重置密码
    public static final String consignor_change_mobile = "/api/consignor/v1/user-center/consignor-change-mobile";//货主修改手机号码
    /**
     * The path ends in a fixed type-id segment, and no id is placed in the string here.
     */
    public static final String CARGO_LIST = "/api/consignor/v1/consignor-cargo/type-id";//根据货物ID获取货物信息
    /**
     * Uses the same nested wallet/v1/ shape as the carrier journal paths.
     */
    public static final String consignor_journal_account = "/api/consignor/v1/wallet/v1/consignor-journal-account";//货主累计赚钱
    public static final String consignor_journal_invest = "/api/consignor/v1/wallet/v1/consignor-journal-invest";//货主累计提现
    public static final String consignor_wallet_surplus = "/api/consignor/v1/wallet/surplus";//货主现金余额

    public static final String consignor_bank_info = "/api/consignor/v1/wallet/invest/bank-info";//提现银行列表
    /**
     * Has no v1 segment, the same shape as carrier_bank_account.
     */
    public static final String consignor_bank_account = "/api/consignor/consignor-bank-account";//提现银行卡
    public static final String consignor_bank_bind = "/api/consignor/v1/consignor-bank-account/bind";//绑定提现银行卡
    public static final String consignor_bank_unbind = "/api/consignor/v1/consignor-bank-account/unbind";//解绑提现银行卡
    /**
     * The consignor revoke and pre-revoke pair sits under orders/carrier-order, unlike the carrier
     * pair, which sits directly under orders.
     */
    public static final String consignor_revoke = "/api/consignor/v1/orders/carrier-order/revoke";//货主撤销运单
    public static final String consignor_pre_revoke = "/api/consignor/v1/orders/carrier-order/pre-revoke";//货主预撤销运单
    /**
     * Only the withdrawal and bank-card binding code paths exist for consignors; there is no
     * margin-refund one here.
     */
    public static final String consignor_validate_withdrawal = "/api/consignor/v1/validate-code/withdrawal";//货主获取提现校验码
    public static final String consignor_validate_binding_bank_card = "/api/consignor/v1/validate-code/binding-bank-card";// 获取绑定校验码
    public static final String consignor_cash_invest = "/api/consignor/v1/wallet/invest";// 现金入账
    public static final String consignor_cash_out = "/api/consignor/v1/wallet/cash-out";// 提现

    public static final String appeal = "/api/consignor/v1/orders/appeal";//货主申诉
    /**
     * Placed in the consignor group, but the path is under /api/carrier and equals carrier_driver.
     */
    public static final String driver_list = "/api/carrier/v1/user-center/driver";// 司机列表

    /**
     * Mirrors the carrier message paths, differing only in the role segment.
     */
    public static final String consignor_private_message = "/api/consignor/v1/messages/private-message";//私信信息列表
    public static final String consignor_messages = "/api/consignor/v1/messages";//公告信息列表
    public static final String consignor_carrier_order_statement = "/api/consignor/v1/orders/order-centre/carrier-order-statement";//货主的运单结算单
    public static final String consignor_telephone_contact = "/api/consignor/v1/consignor-telephone-contact";//常用联系人
    /**
     * The path nests a second v1 after user-center and then a consignor-user-center segment.
     */
    public static final String consignor_info = "/api/consignor/v1/user-center/v1/consignor-user-center/consignor-info";//货主获取货主信息
    public static final String consignor_private_message_count = "/api/consignor/v1/messages/private-message/count-unchecked";//私信未读数量
    /**
     * Together with consignor_private_message_count above, this mirrors the carrier read and
     * count-unchecked sub-paths under the consignor role.
     */
    public static final String consignor_private_message_read = "/api/consignor/v1/messages/private-message/read";//标记已读
}
