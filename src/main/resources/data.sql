-- MAJOR_BUSINESS workflow: one flow, its node chain (p_node_id links each node to the one before it,
-- codes are WorkflowNodeEnum names, verify names a CallbackEnum) and the node tasks (NodeTaskEnum
-- codes, HandlerPermissionEnum names). Fixed ids and INSERT IGNORE keep it idempotent.
INSERT IGNORE INTO work_flow (id, code, name, state) VALUES (1, 'MAJOR_BUSINESS', '大中型业务', 0);

INSERT IGNORE INTO work_node (id, flow_id, p_node_id, code, name, verify) VALUES
(1, 1, NULL, 'OPENING_ORDER', '立项', NULL),
(2, 1, 1, 'ALLOCATION', '项目分配', NULL),
(3, 1, 2, 'SURVEY', '现场查勘', NULL),
(4, 1, 3, 'QUOTATION_FEEDBACK', '回复报价', 'CHECK_PRODUCTION_TYPE'),
(5, 1, 4, 'WRITE_STATEMENT', '撰写价值说明', NULL),
(6, 1, 5, 'CHECK_STATEMENT', '审核价值说明', 'CHECK_PRODUCTION_TYPE'),
(7, 1, 6, 'WRITE_LETTER', '撰写估价函', NULL),
(8, 1, 7, 'CHECK_LETTER', '审核估价函', 'CHECK_PRODUCTION_TYPE'),
(9, 1, 8, 'WRITE_REPORT', '撰写估价报告', NULL),
(10, 1, 9, 'CHECK_REPORT', '一审估价报告', 'CHECK_PRODUCTION_CHECK'),
(11, 1, 10, 'SECOND_CHECK_REPORT', '二审估价报告', 'CHECK_PRODUCTION_CHECK'),
(12, 1, 11, 'THIRD_CHECK_REPORT', '三审估价报告', NULL),
(13, 1, 12, 'PRODUCTION_WAREHOUSE', '产品入库', 'CHECK_PRODUCTION_FUND'),
(14, 1, 13, 'OUT_WAREHOUSE_APPLY', '出库申请', NULL),
(15, 1, 14, 'PRODUCTION_DELIVERY', '产品出库交付', NULL),
(16, 1, 15, 'SAVE_FILE_CHECK', '归档审核', NULL),
(17, 1, 16, 'SAVE_FILE_SECOND_CHECK', '归档复审', NULL),
(18, 1, 17, 'BUSINESS_ARCHIVING', '业务归档', NULL);

INSERT IGNORE INTO work_node_task (id, node_id, task_type, description, business_handle, permission) VALUES
(1, 1, 'CREATE_ORDER', '新建订单', 1, 'INITIATOR'),
(2, 2, 'ALLOCATION', '分配项目负责人和参与人员', 1, 'DEPARTMENT_LEADER'),
(3, 3, 'ADD_TARGET', '添加估价对象', 1, 'PRINCIPAL'),
(4, 3, 'NODE_CONFIRM', '确认提交', 0, 'PRINCIPAL'),
(5, 4, 'PRICE_FEEDBACK', '回复报价', 1, 'CLIENT_MANAGER'),
(6, 5, 'PRODUCTION_INFO', '完善产品信息', 1, 'PRINCIPAL'),
(7, 6, 'FIRST_CHECK', '一审', 1, 'DEPARTMENT_LEADER'),
(8, 7, 'PRODUCTION_INFO', '完善产品信息', 1, 'PRINCIPAL'),
(9, 8, 'FIRST_CHECK', '一审', 1, 'DEPARTMENT_LEADER'),
(10, 9, 'PRODUCTION_INFO', '完善产品信息', 1, 'PRINCIPAL'),
(11, 10, 'FIRST_CHECK', '一审', 1, 'DEPARTMENT_LEADER'),
(12, 11, 'SECOND_CHECK', '二审', 1, 'DEPARTMENT_LEADER'),
(13, 12, 'THIRD_CHECK', '三审', 1, 'DEPARTMENT_LEADER'),
(14, 13, 'REPERTORY_IN', '产品入库', 1, 'PRINCIPAL'),
(15, 14, 'OUT_WAREHOUSE_APPLY', '出库申请', 1, 'CLIENT_MANAGER'),
(16, 15, 'REPERTORY_OUT', '产品出库', 1, 'PRINCIPAL'),
(17, 15, 'CONFIRM_DELIVERY', '确认送达', 1, 'CLIENT_MANAGER'),
(18, 16, 'SAVE_FILE_CHECK', '归档审核', 1, 'DEPARTMENT_LEADER'),
(19, 17, 'SAVE_FILE_SECOND_CHECK', '归档复审', 1, 'DEPARTMENT_LEADER'),
(20, 18, 'SAVE_FILE', '产品归档', 1, 'PRINCIPAL');
