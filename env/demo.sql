-- Demo data for the ad hoc views of resources/datasource.xml: run by H2 (INIT) each time a connection opens,
-- also by several at once: REGION_SALES is a table made once from the data, since H2 does not create views under a lock.
CREATE TABLE IF NOT EXISTS CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(50), CITY VARCHAR(50), REGION VARCHAR(20));
MERGE INTO CUSTOMERS KEY(ID) VALUES (1, 'Ann', 'Boston', 'East'), (2, 'Bob', 'Denver', 'West'), (3, 'Cid', 'Miami', 'East');
CREATE TABLE IF NOT EXISTS ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, PRODUCT VARCHAR(50), AMOUNT DECIMAL(10, 2), ORDER_DATE DATE);
MERGE INTO ORDERS KEY(ID) VALUES (1, 1, 'Pen', 12.50, DATE '2026-01-05'), (2, 2, 'Ink', 30.00, DATE '2026-01-09'),
    (3, 1, 'Paper', 8.25, DATE '2026-02-01'), (4, 3, 'Ink', 25.00, DATE '2026-02-14');
CREATE TABLE IF NOT EXISTS REGION_SALES AS SELECT C.REGION, SUM(O.AMOUNT) AS AMOUNT FROM ORDERS O JOIN CUSTOMERS C ON O.CUSTOMER_ID = C.ID GROUP BY C.REGION;
