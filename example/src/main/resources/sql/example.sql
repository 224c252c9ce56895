-- The example's own tables and rows, run on connect after the library's sql/schema.sql
-- (jetty-env.xml), so each statement is idempotent.

CREATE TABLE IF NOT EXISTS TD_EXAMPLE_ITEM (
    ITEM_ID VARCHAR(10) NOT NULL PRIMARY KEY,
    ITEM_NAME VARCHAR(50),
    AMOUNT NUMBER(10)
);

CREATE TABLE IF NOT EXISTS TD_EXAMPLE_NODE (
    NODE_ID VARCHAR(10) NOT NULL PRIMARY KEY,
    PARENT_ID VARCHAR(10),
    NODE_NAME VARCHAR(50)
);

-- static codes: a selection list, and the cities that CODE_CODE's EXAMPLE_CITY reads by eparchy
MERGE INTO TD_S_STATIC (TYPE_ID, DATA_ID, DATA_NAME) KEY (TYPE_ID, DATA_ID) VALUES
    ('EXAMPLE_COLOR', '1', 'Red'),
    ('EXAMPLE_COLOR', '2', 'Green'),
    ('EXAMPLE_COLOR', '3', 'Blue'),
    ('EXAMPLE_CITY', '073101', 'Changsha'),
    ('EXAMPLE_CITY', '073102', 'Liuyang'),
    ('EXAMPLE_CITY', '073201', 'Xiangtan');

MERGE INTO CODE_CODE (SQL_REF, SQL_STMT) KEY (SQL_REF) VALUES
    ('EXAMPLE_CITY', 'select DATA_ID PARACODE, DATA_NAME PARANAME from TD_S_STATIC where TYPE_ID = ''EXAMPLE_CITY'' and DATA_ID like :VTRADE_EPARCHY_CODE || ''%'' order by DATA_ID');

-- a list long enough to page
MERGE INTO TD_EXAMPLE_ITEM (ITEM_ID, ITEM_NAME, AMOUNT) KEY (ITEM_ID) VALUES
    ('01', 'Apple', 10),
    ('02', 'Pear', 47),
    ('03', 'Plum', 84),
    ('04', 'Peach', 31),
    ('05', 'Cherry', 68),
    ('06', 'Grape', 15),
    ('07', 'Lemon', 52),
    ('08', 'Lime', 89),
    ('09', 'Mango', 36),
    ('10', 'Melon', 73),
    ('11', 'Orange', 20),
    ('12', 'Papaya', 57),
    ('13', 'Banana', 94),
    ('14', 'Kiwi', 41),
    ('15', 'Guava', 78),
    ('16', 'Fig', 25),
    ('17', 'Date', 62),
    ('18', 'Olive', 99),
    ('19', 'Quince', 46),
    ('20', 'Apricot', 83),
    ('21', 'Lychee', 30),
    ('22', 'Coconut', 67),
    ('23', 'Durian', 14),
    ('24', 'Medlar', 51),
    ('25', 'Pomelo', 88);

-- a small tree
MERGE INTO TD_EXAMPLE_NODE (NODE_ID, PARENT_ID, NODE_NAME) KEY (NODE_ID) VALUES
    ('n0', NULL, 'Shop'),
    ('n1', 'n0', 'Fruit'),
    ('n11', 'n1', 'Apple'),
    ('n12', 'n1', 'Pear'),
    ('n2', 'n0', 'Tools'),
    ('n21', 'n2', 'Hammer');
