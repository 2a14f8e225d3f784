<?xml version="1.0" encoding="TIS-620"?>
<rss version="2.0">
	<channel>
		<title>ประกาศเตือนภัย</title>
		<link>http://www.tmd.go.th/</link>
		<item>
			<title>พายุฤดูร้อนบริเวณประเทศไทยตอนบน</title>
			<detail>ขอให้ประชาชนระวังอันตรายจากพายุฝนฟ้าคะนอง ลมกระโชกแรง และลูกเห็บตก</detail>
			<pubDate>Tue, 15 Dec 2026 10:30:00 +0700</pubDate>
			<link>http://www.tmd.go.th/warning/2026-12-15.html</link>
		</item>
		<item>
			<title>คลื่นลมแรงบริเวณอ่าวไทย</title>
			<detail>ชาวเรือควรเดินเรือด้วยความระมัดระวัง และเรือเล็กควรงดออกจากฝั่ง</detail>
			<pubDate>Mon, 14 Dec 2026 16:00:00 +0700</pubDate>
			<link>http://www.tmd.go.th/warning/2026-12-14.html</link>
		</item>
		<item>
			<title>อากาศหนาวเย็นบริเวณภาคเหนือ</title>
			<detail>ขอให้ประชาชนดูแลสุขภาพ อุณหภูมิต่ำสุด &lt; 15 องศาเซลเซียส</detail>
			<pubDate>Sun, 13 Dec 2026 05:00:00 +0700</pubDate>
			<link>http://www.tmd.go.th/warning/2026-12-13.html</link>
		</item>
	</channel>
</rss>
