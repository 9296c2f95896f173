"""Stand-in for the app's booking server, which can't be had.

It is written from the requests the app sends and the answers it reads, not from the real server.
Run:  python3 stubs/backend.py [PORT]     (no argument: 8080; 0: any free port)
It prints "listening on PORT" (the port it really bound), then one line "OTP for MOBILE: NNNN"
for every OTP it would send by SMS. Python 3 standard library only; all state is kept in memory;
the catalogue (makes, models, dealers, offers) is read from catalogue.json next to this file.
Host names are ignored: it answers by path. Every answer is HTTP 200 with a JSON object, except
GET /images/NAME.png, which answers a small generated PNG.
"""
import hashlib
import json
import os
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
    CATALOGUE = json.load(f)
MAKES = {str(m["id"]): m for m in CATALOGUE["manufacturers"]}
DEALERS = {str(d["id"]): d for d in CATALOGUE["dealers"]}
OFFERS = {o["name"].lower(): o for o in CATALOGUE["offers"]}

# The /oauthmobile "taken" answer names each taken detail as a key of "msg" ("email", "mobile"),
# which GetUserNumber reads; as the server's texts, their compact JSON is 43, 52 and 94 characters.
EMAIL_TAKEN = "this e-mail is already taken."           # 29 characters
MOBILE_TAKEN = "this mobile number is already in use."  # 37 characters
for _obj, _len in (({"email": [EMAIL_TAKEN]}, 43), ({"mobile": [MOBILE_TAKEN]}, 52),
                   ({"email": [EMAIL_TAKEN], "mobile": [MOBILE_TAKEN]}, 94)):
    assert len(json.dumps(_obj, separators=(",", ":"))) == _len

LOCK = threading.Lock()
USERS = {}        # id -> {id,name,email,mobile,pw,digest,address,reset_otp}
PENDING = {}      # mobile -> {name,email,mobile,pw,otp}   (sign-ups waiting for their OTP)
VEHICLES = {}     # id -> {id,user_id,model,image,registration_number}
BOOKINGS = {}     # reference_code -> booking
COUNTER = {"user": 0, "vehicle": 0}


def s(v):
    return "" if v is None else str(v)


def hash_pw(pw):
    if pw is None:
        return None
    salt = secrets.token_hex(8)
    return salt + "$" + hashlib.sha256((salt + pw).encode("utf-8")).hexdigest()


def check_pw(stored, pw):
    if not stored:
        return False
    salt, digest = stored.split("$", 1)
    return secrets.compare_digest(digest, hashlib.sha256((salt + pw).encode("utf-8")).hexdigest())


def send_otp(mobile):
    otp = "%04d" % secrets.randbelow(10000)
    print("OTP for %s: %s" % (mobile, otp), flush=True)
    return otp


def by_mobile(mobile):
    return next((u for u in USERS.values() if u["mobile"] == mobile), None)


def by_email(email):
    return next((u for u in USERS.values() if email and u["email"].lower() == email), None)


def user_json(u, address=True):
    out = {"name": u["name"], "id": u["id"], "email": u["email"], "mobile": u["mobile"],
           "remember_digest": u["digest"]}
    if address:
        out["address"] = u["address"]
    return out


def authed(b):
    """The user named by user_id when remember_digest is that user's latest one, else None."""
    u = USERS.get(s(b.get("user_id")))
    if u and s(b.get("remember_digest")) and secrets.compare_digest(u["digest"], s(b.get("remember_digest"))):
        return u
    return None


def fail(msg, code=0):
    return {"code": code, "msg": msg}


# ---- sign-up, OTPs, log-in ---------------------------------------------------------------------
def signup(b, ctx):
    name, email, mobile = s(b.get("name")).strip(), s(b.get("email")).strip(), s(b.get("mobile")).strip()
    pw = s(b.get("password"))
    if not (name and email and mobile and pw):
        return fail("name, email, mobile and password are all needed")
    if by_email(email.lower()) or by_mobile(mobile):
        return fail("e-mail or mobile already registered, please sign in")
    PENDING[mobile] = {"name": name, "email": email, "mobile": mobile, "pw": hash_pw(pw),
                       "otp": send_otp(mobile)}
    return {"code": 1, "msg": "OTP sent to " + mobile}


def oauthmobile(b, ctx):
    name, email, mobile = s(b.get("name")).strip(), s(b.get("email")).strip(), s(b.get("mobile")).strip()
    if not mobile:
        return fail({"mobile": [MOBILE_TAKEN]})  # never reached from the app (it checks length)
    taken = {}
    if by_email(email.lower()):
        taken["email"] = [EMAIL_TAKEN]
    if by_mobile(mobile):
        taken["mobile"] = [MOBILE_TAKEN]
    if taken:
        return {"code": 0, "msg": taken}
    PENDING[mobile] = {"name": name, "email": email, "mobile": mobile, "pw": None,
                       "otp": send_otp(mobile)}
    return {"code": 1, "msg": "OTP sent to " + mobile}


def resend(b, ctx):
    p = PENDING.get(s(b.get("mobile")).strip())
    if not p:
        return fail("no sign-up waiting for this mobile")
    p["otp"] = send_otp(p["mobile"])
    return {"code": 1, "msg": "OTP sent again"}


def verifyresend(b, ctx):
    u = by_mobile(s(b.get("mobile")).strip())
    if not u:
        return fail("mobile not registered")
    u["reset_otp"] = send_otp(u["mobile"])
    return {"code": 1, "msg": "OTP sent again"}


def verify(b, ctx):
    mobile, otp = s(b.get("mobile")).strip(), s(b.get("otp")).strip()
    p = PENDING.get(mobile)
    if not p or not secrets.compare_digest(p["otp"], otp):
        return fail("wrong OTP")
    if by_mobile(mobile) or by_email(p["email"].lower()):
        del PENDING[mobile]
        return fail("e-mail or mobile already registered, please sign in")
    del PENDING[mobile]
    COUNTER["user"] += 1
    u = {"id": str(COUNTER["user"]), "name": p["name"], "email": p["email"], "mobile": mobile,
         "pw": p["pw"], "digest": secrets.token_hex(20), "address": "", "reset_otp": None}
    USERS[u["id"]] = u
    return {"code": 1, "msg": "account created", "user": user_json(u, address=False)}


def login(b, ctx):
    u = by_mobile(s(b.get("mobile")).strip())
    if not u or not check_pw(u["pw"], s(b.get("password"))):
        return fail("wrong mobile or password")
    u["digest"] = secrets.token_hex(20)
    return {"code": 1, "msg": "logged in", "user": user_json(u)}


def mobile(b, ctx):
    u = by_mobile(s(b.get("mobile")).strip())
    if not u:
        return fail("mobile not registered. ", code=2)
    u["reset_otp"] = send_otp(u["mobile"])
    return {"code": 1, "msg": "OTP sent to " + u["mobile"]}


def resetpassword(b, ctx):
    u = by_mobile(s(b.get("mobile")).strip())
    if not u:
        return fail("mobile not registered. ", code=2)
    pw, otp = s(b.get("password")), s(b.get("otp")).strip()
    if not u["reset_otp"] or not secrets.compare_digest(u["reset_otp"], otp):
        return fail("wrong OTP")
    u["pw"], u["digest"], u["reset_otp"] = hash_pw(pw), secrets.token_hex(20), None
    return {"code": 1, "msg": "password changed", "user": user_json(u)}


# ---- catalogue, vehicles, dealers, offers, bookings --------------------------------------------
def image(ctx, name):
    return "%s/images/%s.png" % (ctx["host"], name)


def manufacturers(b, ctx):
    return {"manufacturers": [{"id": str(m["id"]), "manufacturer": m["name"]} for m in MAKES.values()]}


def allvehicles(b, ctx):
    m = MAKES.get(s(b.get("manufacturer_id")).strip())
    return {"allvehicles": [{"id": str(x["id"]), "name": x["name"]} for x in (m["models"] if m else [])]}


def vehicles(b, ctx):
    u = authed(b)
    if not u:
        return fail("please log in again")
    make = MAKES.get(s(b.get("manufacturer_id")).strip())
    model_name, reg = s(b.get("model")).strip(), s(b.get("registration_number")).strip()
    model = next((x for x in (make["models"] if make else []) if x["name"].lower() == model_name.lower()), None)
    if not model or not reg:
        return fail("unknown manufacturer or model, or no registration number")
    COUNTER["vehicle"] += 1
    v = {"id": str(COUNTER["vehicle"]), "user_id": u["id"], "model": make["name"] + " " + model["name"],
         "image": ("%s_%s" % (make["name"], model["name"])).lower().replace(" ", "_"),
         "registration_number": reg}
    VEHICLES[v["id"]] = v
    return {"code": 1, "msg": "vehicle created",
            "vehicle": {"id": v["id"], "image": image(ctx, v["image"]), "registration_number": reg}}


def uservehicles(b, ctx):
    u = authed(b)
    if not u:
        return fail("please log in again")
    return {"code": 1, "vehicles": [
        {"id": v["id"], "image": image(ctx, v["image"]), "model": v["model"],
         "registration_number": v["registration_number"]}
        for v in VEHICLES.values() if v["user_id"] == u["id"]]}


def getdealers(b, ctx):
    city, make = s(b.get("location")).strip().lower(), s(b.get("manufacturer")).strip().lower()
    found = [{"id": str(d["id"]), "name": d["name"], "address": d["address"], "image": image(ctx, d["image"]),
              "latitude": str(d["latitude"]), "longitude": str(d["longitude"])}
             for d in DEALERS.values()
             if d["city"].strip().lower() == city and make in [x.lower() for x in d["makes"]]]
    if not found:
        return fail("no dealer for this make in this location yet")
    return {"code": 1, "dealers": found}


def offers(b, ctx):
    return {"manufacturers": [{"name": o["name"], "description": o["description"], "terms": o["terms"],
                               "image": image(ctx, o["image"])} for o in OFFERS.values()]}


def bookings(b, ctx):
    u = authed(b)
    if not u:
        return {"code": "0", "msg": "please log in again"}
    v = VEHICLES.get(s(b.get("vehicle_id")).strip())
    if not v or v["user_id"] != u["id"]:
        return {"code": "0", "msg": "unknown vehicle"}
    dealer = DEALERS.get(s(b.get("dealership_id")).strip())
    if not dealer:
        return {"code": "0", "msg": "unknown dealer"}
    offer = None
    if s(b.get("apply")).strip() == "1":
        offer = OFFERS.get(s(b.get("offer")).replace(" ", "").lower())
        if not offer:
            return {"code": "0", "msg": "no such offer"}
    ref = "QBX" + secrets.token_hex(3).upper()
    while ref in BOOKINGS:
        ref = "QBX" + secrets.token_hex(3).upper()
    address = s(b.get("address"))
    BOOKINGS[ref] = {"reference_code": ref, "user_id": u["id"], "vehicle_id": v["id"], "dealership_id": dealer["id"],
                     "pickup_time": s(b.get("pickup_time")), "jobs": b.get("jobs"), "address": address,
                     "offer": offer["name"] if offer else None}
    u["address"] = address
    return {"code": "1", "msg": "booking confirmed" + (" with offer " + offer["name"] if offer else ""),
            "booking": {"reference_code": ref}}


ROUTES = {"/signup": signup, "/oauthmobile": oauthmobile, "/resend": resend, "/verifyresend": verifyresend,
          "/verify": verify, "/login": login, "/mobile": mobile, "/resetpassword": resetpassword,
          "/manufacturers": manufacturers, "/allvehicles": allvehicles, "/vehicles": vehicles,
          "/uservehicles": uservehicles, "/getdealers": getdealers, "/offers": offers, "/bookings": bookings}


def png(name, size=32):
    """A size x size PNG of one solid colour picked from the name."""
    rgb = zlib.crc32(name.encode("utf-8")).to_bytes(4, "big")[:3]

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + rgb * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            raw = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    while self.rfile.readline().strip():
                        pass
                    break
                raw += self.rfile.read(n)
                self.rfile.readline()
        else:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            data = json.loads(raw.decode("utf-8", "replace")) if raw.strip() else {}
        except ValueError:
            data = {}
        return data if isinstance(data, dict) else {}

    def reply(self, payload, ctype="application/json"):
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(payload)
        self.close_connection = True

    def handle_any(self):
        b = self.body()
        path = self.path.split("?", 1)[0]
        if "://" in path:  # absolute-form request target: drop scheme and host
            path = "/" + path.split("://", 1)[1].partition("/")[2]
        path = "/" + path.strip("/")
        if path.startswith("/images/") and path.endswith(".png"):
            return self.reply(png(path[len("/images/"):]), "image/png")
        host = self.headers.get("Host") or "127.0.0.1"
        if ":" not in host.rsplit("]", 1)[-1]:
            host += ":%d" % self.server.server_address[1]
        route = ROUTES.get(path)
        with LOCK:
            out = route(b, {"host": host}) if route else fail("unknown path")
        self.reply(json.dumps(out).encode("utf-8"))

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
