ALTER TABLE Coupons ADD COLUMN TypeId Integer;
ALTER TABLE Coupons ADD COLUMN ImageUrl Text;
