if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[Staff]') and OBJECTPROPERTY(id, N'IsUserTable') = 1)
drop table [dbo].[Staff]
GO

CREATE TABLE [dbo].[Staff] (
	[StaffID] [int] NOT NULL ,
	[Name] [nvarchar] (50) COLLATE Chinese_PRC_CI_AS NULL ,
	[Dept] [nvarchar] (50) COLLATE Chinese_PRC_CI_AS NULL ,
	[Age] [int] NULL 
) ON [PRIMARY]
GO
