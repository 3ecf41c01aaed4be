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
insert into t_function (id, name, parentid, resourcetype) select '10', '系统功能', '0', 'function' from dual
	where not exists (select 1 from t_function where id = '10');
-- the function tree of 功能树模板 and 顶部功能模板: the node of type functiontree under the organisation root
insert into t_function (id, name, parentid, resourcetype) select '11', '功能树', '1', 'functiontree' from dual
	where not exists (select 1 from t_function where id = '11');
create table if not exists t_function_role (id varchar2(50), function_id varchar2(50), role_id varchar2(50));
create table if not exists t_right (id varchar2(50) primary key, name varchar2(100));
create table if not exists t_jiaojie (id varchar2(50) primary key, hander varchar2(50), accepter varchar2(50),
	time varchar2(50), process varchar2(100));
create table if not exists t_wt (id varchar2(50) primary key, f_userid varchar2(50), weituouser varchar2(100),
	f_peopleinvited varchar2(100), f_state varchar2(50), f_shiwu varchar2(1000));
-- the customers of 客户模板: 客户编号 is checked for duplicates, and 合同模板 sets 最近合同, before a customer may be written
create table if not exists t_kehu (id varchar2(50) primary key, f_code varchar2(100), f_lastcontract varchar2(255));
create table if not exists signtable (id varchar2(50) primary key, userid varchar2(50), content varchar2(255));
-- the e-seal control's mirror of the users (User.insert and delete write it) and its seal holders (util.SealsHelper)
create table if not exists aip_user (cuserid varchar2(50) primary key, cusername varchar2(100), c3 varchar2(100),
	c4 varchar2(100), n5 number, n6 number, c7 varchar2(100), c8 varchar2(100), n9 number, n10 number, n11 number,
	c12 varchar2(50));
create table if not exists aip_user_seal (csealid varchar2(50), cuserid varchar2(50), id varchar2(50));
-- the e-seal control's login sessions, one row a user (entity.action.LoginAction looks the user up before writing)
create table if not exists aip_session (session_id varchar2(50), my_user_id varchar2(50), n3 number, start_time number,
	n5 number);
-- the e-seal control's seals and certificates, mirrored from t_seal and t_cert (docdispose.SealEntity, CertEntity):
-- the seal is written through AIP_SEAL (table names are case-sensitive here) with Oracle's empty_blob()
set sql_mode='';
create function if not exists empty_blob() returns blob deterministic return '';
set sql_mode=ORACLE;
create table if not exists aip_seal (csealid varchar2(50) primary key, nsealtype number, csealname varchar2(100),
	csealcomname varchar2(100), n5 number, bsealdata blob, c7 varchar2(100));
create or replace view AIP_SEAL as select * from aip_seal;
create table if not exists aip_user_cert (cuserid varchar2(50), cserialnumber varchar2(50), csubjectname varchar2(100),
	cissuecenter varchar2(100), n5 number, dbegintime varchar2(50), dendtime varchar2(50), ccertdata blob,
	ccomments varchar2(255));
-- the data of the seal and handwriting controls, one row a process and control (control.ControlUseRecordDatabase)
create table if not exists t_controlrecord (nodeid varchar2(50), controlname varchar2(100), data clob);
insert into t_organization (id, name, parentid, resourcetype, entitytype, tablename)
	select '1', '本单位', '', 'organization', 'com.syratra.user.Organization', 't_organization' from dual
	where not exists (select 1 from t_organization where id = '1');
insert into t_user (id, ename, password, name, parentid, resourcetype, roles, f_using, deleted, entitytype, tablename)
	select '2', 'admin', 'admin', '系统管理员', '1', 'user', '', '是', 'false', 'com.syratra.user.User', 't_user' from dual
	where not exists (select 1 from t_user where id = '2');
insert into t_user (id, ename, password, name, parentid, resourcetype, roles, f_using, deleted, entitytype, tablename)
	select '3', 'zhangsan', 'zhangsan', '张三', '1', 'user', '', '是', 'false', 'com.syratra.user.User', 't_user' from dual
	where not exists (select 1 from t_user where id = '3');
insert into t_role (id, name, parentid, resourcetype, entitytype, tablename)
	select 'r1', '审批人员', '1', 'role', 'com.syratra.user.Role', 't_role' from dual
	where not exists (select 1 from t_role where id = 'r1');
insert into t_setpassrule (id, f_matchcase, f_minleng, f_maxleng) select '1', '区分大小写', '1', '20' from dual
	where not exists (select 1 from t_setpassrule where id = '1');
alter table t_setpassrule add column if not exists f_initpass varchar2(50);
update t_setpassrule set f_initpass = '000000' where f_initpass is null;
create table if not exists t_transfer_class (id number(10) primary key, cname varchar2(100), transferclassname varchar2(255));
create table if not exists t_actorselector_class (id number(10) primary key, cname varchar2(100),
	actorselectorclassname varchar2(255));
insert into t_transfer_class (id, cname, transferclassname) select * from (
	select 1 id, '表单' cname, 'com.syratra.workflow.support.FormTransfer' transferclassname from dual union all
	select 2, '多表单', 'com.syratra.workflow.support.MutilFormTransfer' from dual union all
	select 3, '带动作的表单', 'com.syratra.workflow.support.FormTransferWithAction' from dual) s
	where id not in (select id from t_transfer_class);
insert into t_actorselector_class (id, cname, actorselectorclassname) select * from (
	select 1 id, '全部员工' cname, 'com.syratra.workflow.support.AllUserSelector' actorselectorclassname from dual union all
	select 2, '本部门员工', 'com.syratra.workflow.support.DepartmentUserSelector' from dual union all
	select 3, '角色人员', 'com.syratra.adapter.RoleUserSelector' from dual union all
	select 4, '部门角色', 'com.syratra.adapter.RoleofOrgSelector' from dual union all
	select 5, '表单字段指定的人员', 'com.syratra.adapter.FormFieldSelector' from dual union all
	select 6, '会话中的人员', 'com.syratra.oa.SessionUsersSelector' from dual union all
	select 7, '全部员工（标出外出）', 'com.syratra.adapter.AllUserSelectorWithOutTag' from dual union all
	select 8, '本部门员工（标出外出）', 'com.syratra.adapter.DepartmentUserSelectorWithOutTag' from dual union all
	select 9, '角色人员（标出外出）', 'com.syratra.adapter.RoleUserSelectorWithOutTag' from dual) s
	where id not in (select id from t_actorselector_class);
create table if not exists t_multiformtransfer (id varchar2(50) primary key, processid varchar2(50), actentities varchar2(255));
create table if not exists T_YONGCHE (id varchar2(50), processid varchar2(50));
-- 整体查询模板 searches both forms of 出差流程 (wholesearch), the approval's before any approval is stored
create table if not exists T_CHUCHAI (selfid varchar2(50), id varchar2(50), title varchar2(50), parentid varchar2(50),
	tablename varchar2(50), f_place varchar2(50), entitytype varchar2(50));
create table if not exists T_CHUCHAISP (f_place varchar2(50), entitytype varchar2(50), id varchar2(50),
	tablename varchar2(50), f_opinion varchar2(50), f_shenqing varchar2(50), selfid varchar2(50), parentid varchar2(50));
-- HTMLSearchComponent offers a 从/至 range for the number columns of the page pieces' table (页面部件数据查询模板)
create table if not exists t_pagepiece (id varchar2(50), f_num number);
-- the files uploaded by FileUploadComponent (Attackment), listed by AttackmentGroup before any is written
create table if not exists t_attack (id varchar2(50) primary key, attackmentname varchar2(255), processid varchar2(50),
	address varchar2(255));
-- the occupancy pages (会议室占用模板, 车辆占用模板) query the bookings
create table if not exists t_internalconference (id varchar2(50) primary key, title varchar2(255),
	f_conferenceplace varchar2(255), f_starttime varchar2(50), f_finishtime varchar2(50));
create table if not exists t_carbespeak (id varchar2(50) primary key, title varchar2(255),
	f_licenseplate varchar2(50), f_starttime varchar2(50), f_finishtime varchar2(50));
-- 日程记录模板 reads its entry by id before writing it, and 日程记录列表模板 queries the entries
create table if not exists calendar (id varchar2(50) primary key, userid varchar2(50), processid varchar2(50));
-- the consumables grid (耗材统计表模板) queries the consumables
create table if not exists t_haocai (id varchar2(50), parentid varchar2(50), consumename varchar2(50),
	consumeguige varchar2(50), consumenum varchar2(50));
-- the parameter 报表栏目 and its values, the second header level of the block report (分块报表模板)
create table if not exists t_parameter (id varchar2(50) primary key, name varchar2(100));
create table if not exists t_paramvalue (id varchar2(50) primary key, processid varchar2(50), name varchar2(100),
	pic varchar2(255));
insert into t_parameter (id, name) select 'p1', '报表栏目' from dual
	where not exists (select 1 from t_parameter where id = 'p1');
insert into t_paramvalue (id, processid, name) select * from (
	select 'p1v1' id, 'p1' processid, '计划' name from dual union all
	select 'p1v2', 'p1', '实际' from dual) s
	where id not in (select id from t_paramvalue);

-- the parameter lists (参数列表模板, 参数值列表模板) and the personal address book (个人地址本列表模板)
alter table t_parameter add column if not exists processid varchar2(50);
create table if not exists t_personaladdress (id varchar2(50) primary key, userid varchar2(50), processid varchar2(50));

-- the survey, guestbook and weekly schedule pages name their column by its path (网上调查.本单位, ...)
create table if not exists t_column (id varchar2(50) primary key, name varchar2(100), parentid varchar2(50),
	resourcetype varchar2(50), tablename varchar2(50), description varchar2(255));
alter table t_column add column if not exists description varchar2(255);
insert into t_column (id, name, parentid, resourcetype, tablename, description)
	select 'c1', '网上调查', '1', 'column', 't_column', '您最常用的功能是？' from dual
	where not exists (select 1 from t_column where id = 'c1');
insert into t_column (id, name, parentid, resourcetype, tablename, description)
	select 'c2', '留言板', '1', 'column', 't_column', '留言板' from dual
	where not exists (select 1 from t_column where id = 'c2');
insert into t_column (id, name, parentid, resourcetype, tablename, description)
	select 'c3', '周工作安排', '1', 'column', 't_column', '周工作安排' from dual
	where not exists (select 1 from t_column where id = 'c3');
-- the picture news (图片新闻表模板 names 图片新闻.本单位; PictureNewsModel puts the id unquoted in its SQL, so a
-- number below the first generated one) and the picture titles (HTMLPictureComponent)
insert into t_column (id, name, parentid, resourcetype, tablename, description)
	select '500', '图片新闻', '1', 'column', 't_column', '图片新闻' from dual
	where not exists (select 1 from t_column where id = '500');
create table if not exists t_prcturenews (id varchar2(50) primary key, processid varchar2(50), imageaddr varchar2(255));
create table if not exists t_picturetitle (id varchar2(50) primary key, processid varchar2(255), name varchar2(255));
-- 留言板模板 and 周工作安排模板 query these before anything writes them; the week's text is the 7th column
create table if not exists liuyan (id varchar2(50) primary key, processid varchar2(50), name varchar2(255),
	shuoming varchar2(2000));
create table if not exists liuyanreplays (id varchar2(50) primary key, parentid varchar2(50));
create table if not exists t_weekarrange (id varchar2(50) primary key, processid varchar2(50), year varchar2(10),
	weekofyear varchar2(10), time varchar2(20), place varchar2(255), content varchar2(2000));
-- the visit counter (HTMLCounterComponent) reads and updates its single row
create table if not exists t_counter (counter number);
insert into t_counter (counter) select 0 from dual where not exists (select 1 from t_counter);
-- the second forum's topic list (帖子列表模板) queries its posts before any is written
create table if not exists t_forumpost (id varchar2(50) primary key, parentid varchar2(50));
