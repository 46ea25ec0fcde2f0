-- Users and organisation: staff, GIS accounts, departments, posts, privileges, menus, teams,
-- reference data (dict types, districts, global config, sorted departments), post brokerage ratios.

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '姓名',
    id_no VARCHAR(32) COMMENT '身份证号',
    mobile VARCHAR(32) COMMENT '手机号码',
    gender VARCHAR(8) COMMENT '性别 男/女',
    staff_type VARCHAR(32) COMMENT '员工类型',
    birthday DATE COMMENT '出生日期',
    nation VARCHAR(32) COMMENT '民族',
    political_status VARCHAR(32) COMMENT '政治面貌',
    native_place VARCHAR(128) COMMENT '籍贯',
    address VARCHAR(255) COMMENT '家庭住址',
    hire_date DATE COMMENT '入职日期',
    remark VARCHAR(500) COMMENT '备注',
    staff_no VARCHAR(32) COMMENT '工号(登录账号)',
    password VARCHAR(64) COMMENT '密码 MD5',
    settle_password VARCHAR(64) COMMENT '结算密码 MD5',
    password_state TINYINT(1) NOT NULL DEFAULT 1 COMMENT '是否仍为初始密码',
    enable TINYINT(1) NOT NULL DEFAULT 1 COMMENT '是否启用',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_user_staff_no (staff_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='员工';

CREATE TABLE IF NOT EXISTS gis_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account VARCHAR(64) COMMENT '账号',
    password VARCHAR(64) COMMENT '密码',
    name VARCHAR(128) COMMENT '企业名称',
    linkman VARCHAR(64) COMMENT '联系人',
    mobile VARCHAR(32) COMMENT '手机号码',
    email VARCHAR(128) COMMENT '邮箱',
    country_name VARCHAR(64) COMMENT '区县',
    city_name VARCHAR(64) COMMENT '城市',
    expiry_date DATE COMMENT '有效期至',
    enable TINYINT(1) NOT NULL DEFAULT 1 COMMENT '是否启用',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_gis_user_account (account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='GIS企业用户';

CREATE TABLE IF NOT EXISTS department (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '名称',
    parent_id BIGINT COMMENT '上级部门',
    leader_id BIGINT COMMENT '部门主管',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='部门';

CREATE TABLE IF NOT EXISTS post (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '名称',
    duty VARCHAR(500) COMMENT '岗位职责',
    department_id BIGINT COMMENT '部门',
    parent_id BIGINT COMMENT '上级岗位',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_post_department (department_id),
    KEY idx_post_parent (parent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='岗位';

CREATE TABLE IF NOT EXISTS post_privilege (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    permission_tree LONGTEXT COMMENT '权限树 json',
    post_id BIGINT COMMENT '岗位',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_post_privilege_post (post_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='岗位菜单权限';

CREATE TABLE IF NOT EXISTS user_post (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT COMMENT '用户',
    post_id BIGINT COMMENT '岗位',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_user_post_user (user_id),
    KEY idx_user_post_post (post_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='用户-岗位关系';

CREATE TABLE IF NOT EXISTS menu (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '名称',
    parent_id BIGINT COMMENT '上级菜单',
    menu_type INT COMMENT '菜单类型',
    pc_url VARCHAR(255) COMMENT '路由地址',
    pc_icon VARCHAR(128) COMMENT '图标',
    menu_no VARCHAR(64) COMMENT '菜单编号',
    menu_code VARCHAR(128) COMMENT '权限编码',
    cached_views TINYINT(1) COMMENT '是否缓存',
    order_num INT COMMENT '排序',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='菜单';

CREATE TABLE IF NOT EXISTS team (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '名称',
    department_id BIGINT COMMENT '部门',
    supervisor_id BIGINT COMMENT '主管',
    cultivate_id BIGINT COMMENT '分管领导',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='团队';

CREATE TABLE IF NOT EXISTS team_member (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    team_id BIGINT COMMENT '团队',
    member_id BIGINT COMMENT '人员',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_team_member_team (team_id),
    KEY idx_team_member_member (member_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='团队人员';

CREATE TABLE IF NOT EXISTS sorted_department (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    department_id BIGINT COMMENT '部门',
    business_type VARCHAR(64) COMMENT '业务类型',
    sorted_index INT COMMENT '轮单序号',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='轮单部门';

CREATE TABLE IF NOT EXISTS dict_type (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) COMMENT '字典类型名称',
    type VARCHAR(64) COMMENT '字典类型',
    code VARCHAR(64) COMMENT '字典编号',
    description VARCHAR(255) COMMENT '字典描述',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='字典类型';

CREATE TABLE IF NOT EXISTS districts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pid BIGINT COMMENT '上级区划',
    deep INT COMMENT '层级 0省 1市 2区县',
    ext_name VARCHAR(64) COMMENT '名称',
    weight INT COMMENT '排序',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_districts_pid (pid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='行政区划';

CREATE TABLE IF NOT EXISTS global_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `key` VARCHAR(64) NOT NULL COMMENT '键',
    field VARCHAR(64) NOT NULL COMMENT '字段',
    `value` VARCHAR(500) COMMENT '值',
    description VARCHAR(255) COMMENT '描述',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_global_config_key_field (`key`, field)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='全局配置';

CREATE TABLE IF NOT EXISTS brokerage_post_ratio (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    post_id BIGINT COMMENT '岗位',
    brokerage_rule VARCHAR(64) COMMENT '提成规则',
    brokerage_ratio DECIMAL(10,4) COMMENT '提成比例(%)',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='岗位提成比例';

-- Items: items, members, stages, stage participants, work logs, market logs, notes, visits,
-- GIS visits, resource transfers, messages, operation logs, customers, business opportunities.

CREATE TABLE IF NOT EXISTS item (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) COMMENT '项目名称',
    business_no VARCHAR(32) COMMENT '业务编号',
    oa_no VARCHAR(32) COMMENT 'OA编号',
    belong_to VARCHAR(32) COMMENT '所属单位 UnitEnum',
    user_id BIGINT COMMENT '负责人',
    amount DECIMAL(18, 2) COMMENT '合同金额',
    cate BIGINT COMMENT '类别',
    business_source BIGINT COMMENT '业务来源',
    state VARCHAR(32) COMMENT '状态',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_item_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目';

CREATE TABLE IF NOT EXISTS item_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    user_id BIGINT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_item_user_item (item_id),
    KEY idx_item_user_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目成员';

CREATE TABLE IF NOT EXISTS item_stage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    name VARCHAR(128) COMMENT '阶段名称',
    start_date DATE,
    end_date DATE,
    weight DECIMAL(10, 2) COMMENT '阶段权重(%)',
    header_id VARCHAR(64) COMMENT '前一阶段的 footer_id',
    footer_id VARCHAR(64),
    overdue TINYINT(1) NOT NULL DEFAULT 0 COMMENT '是否确认延期',
    coefficient DECIMAL(10, 4) COMMENT '延期时的提成系数',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_item_stage_item (item_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目阶段';

CREATE TABLE IF NOT EXISTS item_stage_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    stage_id BIGINT,
    user_id BIGINT,
    weight DECIMAL(10, 2) COMMENT '参与人权重(%)',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_item_stage_user_stage (stage_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目阶段参与人';

CREATE TABLE IF NOT EXISTS item_user_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    user_id BIGINT,
    log_date DATE,
    work_hours DECIMAL(6, 2) COMMENT '工时',
    content TEXT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_item_user_log_user (user_id, log_date)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目工时日志';

CREATE TABLE IF NOT EXISTS market_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    log_date DATE,
    content TEXT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_market_log_user (user_id, log_date)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '市场日志';

CREATE TABLE IF NOT EXISTS note (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    note_date DATE,
    content TEXT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_note_user (user_id, note_date)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '记事本';

CREATE TABLE IF NOT EXISTS visit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    customer_id BIGINT,
    visit_date DATE,
    content TEXT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_visit_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '客户拜访';

CREATE TABLE IF NOT EXISTS gis_visited (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    remote_ip VARCHAR(64),
    remote_host VARCHAR(255) COMMENT '省, 市, 区',
    remote_addr VARCHAR(255),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'GIS热点访问统计';

CREATE TABLE IF NOT EXISTS resource_transfer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    resource_type VARCHAR(32) COMMENT 'BusinessResourceEnum',
    resource_id BIGINT,
    current_user_id BIGINT COMMENT '转移到',
    original_user_id BIGINT COMMENT '原持有人',
    operator_id BIGINT COMMENT '执行人',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_resource_transfer_resource (resource_type, resource_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '资源转移记录';

CREATE TABLE IF NOT EXISTS message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    receiver BIGINT,
    sender BIGINT,
    title VARCHAR(255),
    message TEXT,
    params TEXT COMMENT '相关对象 json',
    type VARCHAR(32) COMMENT 'MessageTypeEnum',
    is_read TINYINT(1) NOT NULL DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_message_receiver (receiver, is_read)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '消息';

CREATE TABLE IF NOT EXISTS operation_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    user_name VARCHAR(64),
    title VARCHAR(255),
    operation_type VARCHAR(32) COMMENT 'OperationTypeEnum',
    operation_url VARCHAR(255),
    operation_param TEXT,
    ip VARCHAR(64),
    operation_time DATETIME,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '操作日志';

CREATE TABLE IF NOT EXISTS customer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    linkman VARCHAR(64),
    phone VARCHAR(32),
    user_id BIGINT COMMENT '客户经理',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_customer_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '客户';

CREATE TABLE IF NOT EXISTS business_opportunity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    customer_id BIGINT,
    user_id BIGINT COMMENT '负责人',
    amount DECIMAL(18, 2),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_business_opportunity_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '商机';

-- Brokerage (commissions): item brokerage, settlement sequences, technician pool, ratios,
-- base amounts, payments, evaluations, targets.

CREATE TABLE IF NOT EXISTS item_brokerage_general (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT NOT NULL,
    brokerage_rate DECIMAL(10, 4),
    brokerage_predict_amount DECIMAL(18, 4) DEFAULT 0,
    brokerage_actual_amount DECIMAL(18, 4) DEFAULT 0,
    marketer_brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    marketer_advance_brokerage_able TINYINT(1) NOT NULL DEFAULT 0,
    marketer_advance_brokerage_done TINYINT(1) NOT NULL DEFAULT 0,
    marketer_status VARCHAR(32),
    participant_predict_brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    participant_actual_brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    participant_advance_status TINYINT(1) NOT NULL DEFAULT 0,
    participant_status VARCHAR(32),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibg_item (item_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目提成总表';

CREATE TABLE IF NOT EXISTS item_brokerage_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    general_id BIGINT NOT NULL,
    user_id BIGINT,
    brokerage_stage_id BIGINT,
    brokerage_rule VARCHAR(32),
    brokerage_mode VARCHAR(32),
    predict_amount DECIMAL(18, 4) DEFAULT 0,
    ahead_amount DECIMAL(18, 4) DEFAULT 0,
    advance_amount DECIMAL(18, 4) DEFAULT 0,
    actual_amount DECIMAL(18, 4) DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibd_general (general_id),
    KEY idx_ibd_stage (brokerage_stage_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目提成明细';

CREATE TABLE IF NOT EXISTS item_brokerage_sequence (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    cate VARCHAR(32),
    embody VARCHAR(64),
    remark VARCHAR(255),
    year INT,
    month INT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibs_user (user_id),
    KEY idx_ibs_embody (embody)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '提成队列';

CREATE TABLE IF NOT EXISTS item_brokerage_sequence_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sequence_id BIGINT,
    general_id BIGINT,
    item_id BIGINT,
    brokerage_detail_id BIGINT,
    user_id BIGINT,
    payment_id BIGINT,
    brokerage_cate VARCHAR(32),
    brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    unsettled_amount DECIMAL(18, 4) DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibsd_sequence (sequence_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '提成队列明细';

CREATE TABLE IF NOT EXISTS item_brokerage_technicist (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    item_id BIGINT,
    sequence_id BIGINT,
    amount DECIMAL(18, 4) DEFAULT 0,
    residue_amount DECIMAL(18, 4) DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibt_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '技术人员个人提成奖金池';

CREATE TABLE IF NOT EXISTS item_brokerage_technicist_deduction (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    brokerage_technicist_id BIGINT,
    brokerage_sequence_id BIGINT,
    deduction_amount DECIMAL(18, 4) DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ibtd_technicist (brokerage_technicist_id),
    KEY idx_ibtd_sequence (brokerage_sequence_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '奖金池抵扣';

CREATE TABLE IF NOT EXISTS brokerage_variable (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    payment_id BIGINT,
    user_id BIGINT,
    brokerage_detail_id BIGINT,
    user_type VARCHAR(32),
    brokerage_amount DECIMAL(18, 4) DEFAULT 0,
    settled_amount DECIMAL(18, 4) DEFAULT 0,
    unsettled_amount DECIMAL(18, 4) DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_bv_user_payment (user_id, payment_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '领导回款提成变量';

CREATE TABLE IF NOT EXISTS brokerage_marketer_settled (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    payment_id BIGINT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_bms_payment (payment_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '已结算客户经理提成的回款';

CREATE TABLE IF NOT EXISTS brokerage_marketer_ratio (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_cate BIGINT,
    item_source BIGINT,
    ratio DECIMAL(10, 4),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '客户经理提成系数';

CREATE TABLE IF NOT EXISTS brokerage_base_amount (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    base_amount DECIMAL(18, 4),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '技术人员提成基数';

CREATE TABLE IF NOT EXISTS payment_collection (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    amount DECIMAL(18, 2),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_pc_item (item_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目回款';

CREATE TABLE IF NOT EXISTS item_evaluate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    weight DECIMAL(10, 2),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ie_item (item_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '项目评价';

CREATE TABLE IF NOT EXISTS user_target (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    sale_target DOUBLE,
    payment_target DOUBLE,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_ut_user (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '员工年度业绩目标';

-- Workflow engine and major business orders

CREATE TABLE IF NOT EXISTS work_flow (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(64) NOT NULL COMMENT 'MainBusinessEnum code',
    name VARCHAR(64),
    state TINYINT(1) NOT NULL DEFAULT 0 COMMENT '0 in use',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_work_flow_code (code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'workflow definitions';

CREATE TABLE IF NOT EXISTS work_node (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    flow_id BIGINT NOT NULL,
    p_node_id BIGINT COMMENT 'node before this one, null for the opening node',
    code VARCHAR(64) NOT NULL COMMENT 'WorkflowNodeEnum name',
    name VARCHAR(64),
    verify VARCHAR(64) COMMENT 'CallbackEnum name',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_work_node_flow (flow_id, p_node_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'workflow nodes';

CREATE TABLE IF NOT EXISTS work_node_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    node_id BIGINT,
    task_type VARCHAR(64) COMMENT 'NodeTaskEnum code',
    description VARCHAR(255),
    business_handle TINYINT(1) NOT NULL DEFAULT 1,
    permission VARCHAR(64) NOT NULL DEFAULT 'DEPARTMENT_LEADER' COMMENT 'HandlerPermissionEnum name',
    power_id BIGINT COMMENT 'post id for POST / EMPLOYEE',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_work_node_task_node (node_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'tasks of workflow nodes';

CREATE TABLE IF NOT EXISTS work_flow_node_instance (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    flow_id BIGINT,
    node_id BIGINT,
    business_id BIGINT,
    business_sub_id VARCHAR(64) COMMENT 'report number',
    business_type VARCHAR(64),
    sequence INT,
    state VARCHAR(16) COMMENT 'NodeStateEnum name',
    comment VARCHAR(500),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_instance_business (business_type, business_id),
    KEY idx_instance_node (node_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'workflow node instances';

CREATE TABLE IF NOT EXISTS work_task_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    instance_id BIGINT,
    node_task_id BIGINT,
    task_type VARCHAR(64),
    handler_id BIGINT,
    finished TINYINT(1) NOT NULL DEFAULT 0,
    finish_time DATETIME,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_task_record_instance (instance_id),
    KEY idx_task_record_handler (handler_id, finished)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'task records of node instances';

CREATE TABLE IF NOT EXISTS work_flow_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_id BIGINT,
    business_type VARCHAR(64),
    business_sub_id VARCHAR(64),
    instance_id BIGINT,
    handler_id BIGINT,
    handing_time BIGINT COMMENT 'milliseconds',
    comments VARCHAR(500),
    state VARCHAR(16) COMMENT 'NodeLogEnum name',
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_flow_log_business (business_type, business_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'workflow logs';

CREATE TABLE IF NOT EXISTS major (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    order_id VARCHAR(32),
    allot_type VARCHAR(16),
    department_id BIGINT,
    client_manager_id BIGINT,
    principal_id BIGINT,
    members VARCHAR(1000) COMMENT 'JSON array of user ids',
    evaluate_aim VARCHAR(64),
    feedback_info TEXT COMMENT 'JSON array of price feedbacks',
    remark VARCHAR(500),
    terminal_clientele_type VARCHAR(16),
    t_mobile VARCHAR(32),
    t_company_mobile VARCHAR(32),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_major_order (order_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'major business orders';

CREATE TABLE IF NOT EXISTS major_target (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    major_id BIGINT,
    type VARCHAR(32),
    name VARCHAR(255),
    report_no VARCHAR(64),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_major_target_major (major_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'valuation targets of major orders';

-- Major productions and finance: products, out-warehouse applications, attachments, funds, claims, invoices.

CREATE TABLE IF NOT EXISTS major_production (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    major_id BIGINT,
    report_no VARCHAR(64),
    production VARCHAR(32) COMMENT 'ProductionEnum name',
    name VARCHAR(255),
    client_name VARCHAR(128),
    client_tel VARCHAR(32),
    client_address VARCHAR(255),
    owner VARCHAR(128),
    value_timing DATETIME,
    evaluate_acreage DECIMAL(20,2),
    evaluate_price DECIMAL(20,2),
    evaluate_amount DECIMAL(20,2),
    signatory VARCHAR(255) COMMENT 'JSON array of user ids',
    qr_code VARCHAR(512),
    first_check VARCHAR(16) COMMENT 'ReportStatus name',
    second_check VARCHAR(16),
    third_check VARCHAR(16),
    save_file_check TINYINT(1),
    save_file_second_check TINYINT(1),
    if_save_file TINYINT(1) NOT NULL DEFAULT 0,
    repertory_state TINYINT(1) COMMENT 'null never in, 0 in, 1 out',
    repertory_in_time DATETIME,
    repertory_out_time DATETIME,
    delivery TINYINT(1) NOT NULL DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_major_production_major (major_id, report_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='products of major orders';

CREATE TABLE IF NOT EXISTS business_attachment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_type VARCHAR(32),
    business_id BIGINT,
    link VARCHAR(32),
    url VARCHAR(512),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_business_attachment_business (business_type, business_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='business attachments';

CREATE TABLE IF NOT EXISTS production_out_warehouse (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_type VARCHAR(32),
    production_id BIGINT,
    report_no VARCHAR(64),
    finance_check_state VARCHAR(16) COMMENT 'ReportStatus name',
    production_out TINYINT(1) NOT NULL DEFAULT 0,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_production_out_warehouse_production (production_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='out-warehouse applications of products';

CREATE TABLE IF NOT EXISTS order_fund (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_type VARCHAR(32),
    business_id BIGINT,
    amount DECIMAL(20,2),
    real_amount DECIMAL(20,2),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_order_fund_business (business_type, business_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='order funds';

CREATE TABLE IF NOT EXISTS production_fund (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_type VARCHAR(32),
    business_id BIGINT,
    business_sub_id VARCHAR(64) COMMENT 'report number',
    production_type VARCHAR(32),
    order_fund_id BIGINT,
    evaluate_amount DECIMAL(20,2),
    standard_amount DECIMAL(24,6),
    real_amount DECIMAL(20,2),
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_production_fund_business (business_type, business_id, business_sub_id),
    KEY idx_production_fund_order_fund (order_fund_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='production funds';

CREATE TABLE IF NOT EXISTS finance_real_fund (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    amount DECIMAL(20,2),
    creator_id BIGINT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='received funds';

CREATE TABLE IF NOT EXISTS finance_claim (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    real_fund_id BIGINT,
    order_fund_id BIGINT,
    claim_amount DECIMAL(20,2),
    claim_id BIGINT COMMENT 'claiming user',
    claim_datetime DATETIME,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_finance_claim_real_fund (real_fund_id),
    KEY idx_finance_claim_order_fund (order_fund_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='claims of received funds by orders';

CREATE TABLE IF NOT EXISTS finance_invoice (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    order_fund_id BIGINT,
    state VARCHAR(16) NOT NULL DEFAULT '待开票' COMMENT 'FinanceInvoiceState name',
    apply_id BIGINT,
    checker_id BIGINT,
    maker_id BIGINT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    KEY idx_finance_invoice_order_fund (order_fund_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='invoice applications';

CREATE TABLE IF NOT EXISTS report_section (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    section LONGTEXT,
    calculate_data LONGTEXT,
    created DATETIME DEFAULT CURRENT_TIMESTAMP,
    updated DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '报告段落';

