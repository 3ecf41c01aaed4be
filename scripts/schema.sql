-- Tables the start, the login and the workflow read before anything writes them, and their first rows.
-- Every other table is created by DBTools.insert/update when first written.
set sql_mode=ORACLE;
create table if not exists t_organization (id varchar2(50) primary key, name varchar2(100), parentid varchar2(50),
	resourcetype varchar2(50), entitytype varchar2(100), tablename varchar2(50));
create table if not exists t_user (id varchar2(50) primary key, ename varchar2(50), password varchar2(100),
	name varchar2(100), parentid varchar2(50), resourcetype varchar2(50), roles varchar2(255), f_using varchar2(10),
	deleted varchar2(10), entitytype varchar2(100), tablename varchar2(50));
create table if not exists t_role (id varchar2(50) primary key, name varchar2(100), parentid varchar2(50),
	resourcetype varchar2(50), entitytype varchar2(100), tablename varchar2(50));
create table if not exists t_setpassrule (id varchar2(50) primary key, f_matchcase varchar2(50), f_minleng varchar2(10),
	f_maxleng varchar2(10));
create table if not exists t_operatelog (id varchar2(50), selfid varchar2(50), operate varchar2(255), processid varchar2(50),
	userid varchar2(50), username varchar2(100), loginip varchar2(50), logintime varchar2(50), time varchar2(50),
	tablename varchar2(50), type varchar2(50), entitytype varchar2(100));
create table if not exists t_function (id varchar2(50) primary key, name varchar2(100), parentid varchar2(50));
alter table t_function add column if not exists resourcetype varchar2(50);
insert ignore into t_function (id, name, parentid, resourcetype) values ('10', '系统功能', '0', 'function');
create table if not exists t_function_role (id varchar2(50), function_id varchar2(50), role_id varchar2(50));
create table if not exists t_right (id varchar2(50) primary key, name varchar2(100));
create table if not exists t_jiaojie (id varchar2(50) primary key, hander varchar2(50), accepter varchar2(50),
	time varchar2(50), process varchar2(100));
create table if not exists t_wt (id varchar2(50) primary key, f_userid varchar2(50), weituouser varchar2(100),
	f_peopleinvited varchar2(100), f_state varchar2(50), f_shiwu varchar2(1000));
create table if not exists signtable (id varchar2(50) primary key, userid varchar2(50), content varchar2(255));
-- the e-seal control's mirror of the users (User.insert and delete write it) and its seal holders (util.SealsHelper)
create table if not exists aip_user (cuserid varchar2(50) primary key, cusername varchar2(100), c3 varchar2(100),
	c4 varchar2(100), n5 number, n6 number, c7 varchar2(100), c8 varchar2(100), n9 number, n10 number, n11 number,
	c12 varchar2(50));
create table if not exists aip_user_seal (csealid varchar2(50), cuserid varchar2(50), id varchar2(50));
insert ignore into t_organization (id, name, parentid, resourcetype, entitytype, tablename)
	values ('1', '本单位', '', 'organization', 'com.syratra.user.Organization', 't_organization');
insert ignore into t_user (id, ename, password, name, parentid, resourcetype, roles, f_using, deleted, entitytype, tablename)
	values ('2', 'admin', 'admin', '系统管理员', '1', 'user', '', '是', 'false', 'com.syratra.user.User', 't_user');
insert ignore into t_user (id, ename, password, name, parentid, resourcetype, roles, f_using, deleted, entitytype, tablename)
	values ('3', 'zhangsan', 'zhangsan', '张三', '1', 'user', '', '是', 'false', 'com.syratra.user.User', 't_user');
insert ignore into t_role (id, name, parentid, resourcetype, entitytype, tablename)
	values ('r1', '审批人员', '1', 'role', 'com.syratra.user.Role', 't_role');
insert ignore into t_setpassrule (id, f_matchcase, f_minleng, f_maxleng) values ('1', '区分大小写', '1', '20');
alter table t_setpassrule add column if not exists f_initpass varchar2(50);
update t_setpassrule set f_initpass = '000000' where f_initpass is null;
create table if not exists t_transfer_class (id number(10) primary key, cname varchar2(100), transferclassname varchar2(255));
create table if not exists t_actorselector_class (id number(10) primary key, cname varchar2(100),
	actorselectorclassname varchar2(255));
insert ignore into t_transfer_class (id, cname, transferclassname) values
	(1, '表单', 'com.syratra.workflow.support.FormTransfer'),
	(2, '多表单', 'com.syratra.workflow.support.MutilFormTransfer'),
	(3, '带动作的表单', 'com.syratra.workflow.support.FormTransferWithAction');
insert ignore into t_actorselector_class (id, cname, actorselectorclassname) values
	(1, '全部员工', 'com.syratra.workflow.support.AllUserSelector'),
	(2, '本部门员工', 'com.syratra.workflow.support.DepartmentUserSelector'),
	(3, '角色人员', 'com.syratra.adapter.RoleUserSelector'),
	(4, '部门角色', 'com.syratra.adapter.RoleofOrgSelector'),
	(5, '表单字段指定的人员', 'com.syratra.adapter.FormFieldSelector'),
	(6, '会话中的人员', 'com.syratra.oa.SessionUsersSelector'),
	(7, '全部员工（标出外出）', 'com.syratra.adapter.AllUserSelectorWithOutTag'),
	(8, '本部门员工（标出外出）', 'com.syratra.adapter.DepartmentUserSelectorWithOutTag'),
	(9, '角色人员（标出外出）', 'com.syratra.adapter.RoleUserSelectorWithOutTag');
create table if not exists t_multiformtransfer (id varchar2(50) primary key, processid varchar2(50), actentities varchar2(255));
create table if not exists T_YONGCHE (id varchar2(50), processid varchar2(50));
-- the occupancy pages (会议室占用模板, 车辆占用模板) query the bookings
create table if not exists t_internalconference (id varchar2(50) primary key, title varchar2(255),
	f_conferenceplace varchar2(255), f_starttime varchar2(50), f_finishtime varchar2(50));
create table if not exists t_carbespeak (id varchar2(50) primary key, title varchar2(255),
	f_licenseplate varchar2(50), f_starttime varchar2(50), f_finishtime varchar2(50));
-- 日程记录模板 reads its entry by id before writing it, and 日程记录列表模板 queries the entries
create table if not exists calendar (id varchar2(50) primary key, userid varchar2(50), processid varchar2(50));
-- the second forum's topic list (帖子列表模板) queries its posts before any is written
create table if not exists t_forumpost (id varchar2(50) primary key, parentid varchar2(50));
